/*
 * Centered dialog that shows the message's background image over a 0.6 dim and closes when touched
 * outside. The image view is also the tap target, and each tap is passed to the listener set
 * through setClickListener.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LivePicDialogMessage;

public class LivePicDialog extends BaseDialog {

    private LivePicDialogMessage message;
    private ClickListener listener;

    public LivePicDialog(Context context, LivePicDialogMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pic;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }

    @Override
    protected void initView() {
        setUp();
        findViewById(R.id.bg_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is read at tap time, so it may be set after the dialog is shown;
                // without one, taps do nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
        SimpleDraweeView draweeView = findViewById(R.id.bg_container);
        // The message given to the constructor must be non-null here.
        draweeView.setImageURI(message.getBackgroundImage());
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
