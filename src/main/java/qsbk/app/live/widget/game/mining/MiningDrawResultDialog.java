/*
 * Bottom-anchored, half-dimmed dialog that announces the item a user dug out of a mine. The
 * constructor only stores the user and the item. initView binds the close button and looks up the
 * views, and initData then fills those views, so initData must run after initView. A picture shows
 * whether the finder is the current user, and a sentence names the user and the item, with both
 * names tinted yellow.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveUser;

public class MiningDrawResultDialog extends BaseDialog {

    private LiveUser mUser;
    private MiningConfig.MineItem mItem;

    private ImageView ivWho;
    private SimpleDraweeView ivImage;
    private TextView tvTips;

    public MiningDrawResultDialog(Context context, LiveUser user, MiningConfig.MineItem item) {
        super(context);

        mUser = user;
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_result_dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        ivWho = findViewById(R.id.iv_who);
        ivImage = findViewById(R.id.image);
        tvTips = findViewById(R.id.tv_tips);
    }

    @Override
    protected void initData() {
        // Both the id and the origin must match the logged-in user. A null user always gets the
        // other-user picture.
        boolean isMe = mUser != null && mUser.getOriginId() == AppUtils.getInstance().getUserInfoProvider().getUserId() && mUser.getOrigin() == AppUtils.getInstance().getUserInfoProvider().getUserOrigin();
        ivWho.setImageResource(isMe ? R.drawable.live_game_mining_draw_my_result : R.drawable.live_game_mining_draw_other_result);

        // If either value is missing, only the picture is set and the image and tips keep their
        // layout defaults.
        if (mItem != null && mUser != null) {
            ivImage.setImageURI(mItem.gi);

            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getString(R.string.live_game_mining_congratulation));
            sb.append(" ");
            sb.append(mUser.getName());
            sb.append(" ");
            sb.append(AppUtils.getString(R.string.live_game_mining_dig_out));
            sb.append(" ");
            sb.append(mItem.n);
            Spannable span = new SpannableString(sb.toString());
            // The spans are placed by finding spaces. With the text "Congrats", the name "Tom" and
            // the text "dug out", index1 is 8 and index2 is 12, so " Tom" is tinted.
            int index1 = sb.indexOf(" ");
            int index2 = sb.indexOf(" ", index1 + 1);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), index1, index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // index3 is the space just before the item name, so the second span tints that space
            // and the item name up to the end.
            int index3 = sb.indexOf(" ", index2 + 1);
            int index4 = sb.length();
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), index3, index4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTips.setText(span);
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
