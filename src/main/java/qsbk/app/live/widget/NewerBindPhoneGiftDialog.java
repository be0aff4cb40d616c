/*
 * Centered dialog, not dismissed by outside touches, that shows a gift's image and its name with a
 * count, and hands the get button's taps to the listener passed in. initView finds the views and
 * initData fills them from the gift and count.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class NewerBindPhoneGiftDialog extends BaseDialog {
    private GiftData mGift;
    private long mGiftCount;
    private SimpleDraweeView ivGift;
    private TextView tvGift;
    private View.OnClickListener mListener;

    public NewerBindPhoneGiftDialog(Context context, GiftData gift, long count, View.OnClickListener listener) {
        super(context);
        this.mGift = gift;
        this.mGiftCount = count;
        this.mListener = listener;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_bind_phone_gift;
    }

    @Override
    protected void initView() {
        setUp();
        // The caller's listener is attached directly, so closing the dialog on tap is up to that
        // listener.
        findViewById(R.id.btn_get).setOnClickListener(mListener);
        ivGift = (SimpleDraweeView) $(R.id.iv_gift);
        tvGift = (TextView) $(R.id.tv_gift);
    }

    @Override
    protected void initData() {
        ivGift.setImageURI(mGift.ig);
        // For a gift named Rose and a count of 3, the text reads Rosex3.
        tvGift.setText(String.format(Locale.getDefault(), "%sx%d", mGift.getName(), mGiftCount));
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.4f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

}
