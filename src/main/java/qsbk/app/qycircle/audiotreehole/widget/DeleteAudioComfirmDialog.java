/*
 * Provides a yes/no confirmation dialog for deleting audio, sized to part of the screen width and
 * wired to a cancel view and an OK view. Cancel always dismisses. OK hands the decision to a
 * DialogOnClickListener set through the chained setter, whose boolean result decides whether the
 * dialog closes. Callers usually chain newInstance(), setDialogOnClickListener and show(context).
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.fragdialog.BaseDialogFragment;
import qsbk.app.core.utils.WindowUtils;

@Deprecated
public final class DeleteAudioComfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private DialogOnClickListener mDialogOnClickListener;

    /**
     * Builds the dialog with an empty arguments bundle, so it carries no per-instance
     * configuration.
     */
    public static DeleteAudioComfirmDialog newInstance() {
        Bundle bundle = new Bundle();
        DeleteAudioComfirmDialog dialog = new DeleteAudioComfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public DeleteAudioComfirmDialog() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_audio_confim;
    }

    @Override
    protected int getWidth() {
        // Uses 76% of the screen width, truncated to an int; for example, a 1080 px wide screen
        // gives 820 px.
        return (int) (WindowUtils.getScreenWidth() * 0.76f);
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    protected void bindView(View view) {

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // With no listener set, OK does nothing and the dialog stays open.
                if (mDialogOnClickListener != null) {
                    // A listener returning true keeps the dialog open, for example to close it
                    // itself later; false dismisses it here.
                    if (!mDialogOnClickListener.onClick(this)) {
                        dismiss();
                    }
                }
                break;
        }
    }

    public DeleteAudioComfirmDialog show(Context context) {
        // The dialog is shown only when the context is a FragmentActivity; otherwise this returns
        // the dialog without showing it.
        if (context instanceof FragmentActivity)
            super.show((FragmentActivity) context);

        return this;
    }

    public DeleteAudioComfirmDialog setDialogOnClickListener(DialogOnClickListener onclick) {
        this.mDialogOnClickListener = onclick;
        return this;
    }

    public interface DialogOnClickListener extends BaseDialogListener {
        boolean onClick(DeleteAudioComfirmDialog dialog);
    }
}
