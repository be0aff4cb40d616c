/*
 * A centred dialog that shows a LiveNewerDiscountMessage's background image in a single image view
 * and forwards taps on it to an optional ClickListener. Touches outside do not cancel it, and the
 * backdrop is dimmed to 0.3.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveNewerDiscountMessage;

/**
 * 优惠弹窗
 */
public class DiscountDialog extends BaseDialog {
    private ClickListener listener;

    public DiscountDialog(Context context, LiveNewerDiscountMessage message) {
        super(context);
        this.message = message;
    }

    /**
     * Supplied by the constructor and read in initData for the image URI.
     */
    private LiveNewerDiscountMessage message;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_discount;
    }

    @Override
    protected void initView() {
        setUp();
        // A click is dropped when no listener has been set through setClickListener.
        findViewById(R.id.bg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    @Override
    protected void initData() {
        SimpleDraweeView bg = findViewById(R.id.bg_container);
        // This is the same view that receives the click, so the whole image acts as the button.
        bg.setImageURI(message.getBackgroundImage());
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick(View v);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.3f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
