/*
 * Centered, half-dimmed dialog showing one NoblePrivilegeFrame's picture, title and description,
 * closed by a confirm button. initData fills the views from the frame at once, then sends a
 * request and fills them again from the same frame on success or failure. The response is never
 * read, so the content depends only on the item given to the constructor.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.NoblePrivilegeFrame;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class NoblePrivilegeDialog extends BaseDialog {
    private NoblePrivilegeFrame mItem;
    private TextView tvPrivilege, tvDesc;
    private SimpleDraweeView ivImage;

    public NoblePrivilegeDialog(Context context, NoblePrivilegeFrame item) {
        super(context);
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_privilege_dialog;
    }

    @Override
    protected void initView() {
        ivImage = findViewById(R.id.iv_image);
        tvPrivilege = findViewById(R.id.tv_privilege);
        tvDesc = findViewById(R.id.tv_desc);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        onUpdate();
        loadData();
    }

    /**
     * Sends no parameters, and the callback ignores the response body.
     */
    public void loadData() {
        Callback callback = new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                onUpdate();
            }

            @Override
            public Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public void onFailed(int code, String message) {
                onUpdate();
            }
        };

        NetRequest.getInstance().get(UrlConstants.LIVE_RANK_SEND_WEEK, callback);
    }


    public void onUpdate() {
        // A null item leaves the views with their layout defaults.
        if (mItem != null) {
            ivImage.setImageURI(mItem.pic);
            tvPrivilege.setText(mItem.title);
            tvDesc.setText(mItem.des);
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog to half strength.
        return 0.5f;
    }
}
