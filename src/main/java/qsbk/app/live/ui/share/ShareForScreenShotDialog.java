/*
 * Centered dialog that previews a local screenshot file and offers WeChat, friend, QQ and QZone
 * share buttons. Each button forwards its type constant and the image path to an optional
 * ClickListener. The dialog neither shares nor dismisses on those taps itself. Only the close
 * button dismisses it, and tapping outside is disabled.
 */
package qsbk.app.live.ui.share;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class ShareForScreenShotDialog extends BaseDialog implements View.OnClickListener {

    public SimpleDraweeView image;
    public RelativeLayout rel;
    public String localPath;
    public ImageView close;
    public RelativeLayout wxRel;
    public RelativeLayout friendRel;
    public RelativeLayout qqRel;
    public RelativeLayout wbRel;
    public ClickListener clickListenner;
    public RelativeLayout qzoneRel;

    /**
     * Without a listener, the share buttons are inert and only the close button does anything.
     */
    public ShareForScreenShotDialog(Context context, String localPath) {
        super(context);
        this.localPath = localPath;
    }

    public ShareForScreenShotDialog(Context context, String localPath, ClickListener clickListenner) {
        super(context);
        this.localPath = localPath;
        this.clickListenner = clickListenner;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_for_screen_shot;
    }

    @Override
    protected void initView() {
        rel = $(R.id.share_rel);
        close = $(R.id.close);
        image = $(R.id.image);
        wxRel = $(R.id.wx_rel);
        friendRel = $(R.id.friend_rel);
        qqRel = $(R.id.qq_rel);
        qzoneRel = $(R.id.qzone_rel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        wxRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The null check makes the listener optional; the dialog stays open after the tap,
                // so the listener decides what happens next.
                if (clickListenner != null)
                    clickListenner.clickListener(ClickListener.TYPE_WECHAT, localPath, "");
            }
        });
        friendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListenner != null)
                    clickListenner.clickListener(ClickListener.TYPE_FRIEND, localPath, "");
            }
        });
        qqRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListenner != null)
                    clickListenner.clickListener(ClickListener.TYPE_QQ, localPath, "");
            }
        });
        qzoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListenner != null)
                    clickListenner.clickListener(ClickListener.TYPE_QZONE, localPath, "");
            }
        });
    }

    @Override
    protected void initData() {
        if (localPath.startsWith("file://")) {
            image.setImageURI(Uri.parse(localPath));
        } else {
            image.setImageURI(Uri.parse("file://" + localPath));
        }
    }


    /**
     * Returning false keeps an outside tap from closing the dialog.
     */
    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getHeightFactor() {
        return 1.0f;
    }

    /**
     * The class-level listener only records the click with VdsAgent; the buttons are handled by
     * the anonymous listeners set up in initView.
     */
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * TYPE_FRIEND is 0 and TYPE_WECHAT is 1, and TYPE_NOTHING is never sent by this dialog. Every
     * callback from it passes the image path as id and an empty name.
     */
    public interface ClickListener {
        int TYPE_NOTHING = -1;
        int TYPE_WECHAT = 1;
        int TYPE_FRIEND = 0;
        int TYPE_QQ = 2;
        int TYPE_QZONE = 3;

        void clickListener(int type, String id, String name);
    }
}
