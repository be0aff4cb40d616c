/*
 * Builds and shows a confirm-style dialog: a message, a submit button and an optional cancel
 * button, all placed in the dialog_group_base layout. The Builder collects text and listeners, and
 * create() hands them to the constructor, which only stores them. onCreate then fills the views
 * from those fields. Any text left null keeps the layout's own text, except cancel text, where
 * null hides the cancel button and its divider. Each button first calls its listener, if one is
 * set, and then closes the dialog.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class GroupDialog extends BaseGroupDialog {
    private CharSequence message;
    private CharSequence cancelText;
    private CharSequence submitText;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener submitListener;

    /**
     * Submit arguments come before cancel arguments here, the reverse of the field order, so
     * positional calls must follow this order.
     */
    public GroupDialog(Context context, CharSequence message, CharSequence submitText, DialogInterface.OnClickListener submitListener,
                       CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
        super(context);
        this.message = message;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelListener = cancelListener;
        this.submitListener = submitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_base);
        TextView tvMsg = findViewById(R.id.msg);
        // A null message leaves whatever text the layout already gives the view.
        if (message != null) {
            tvMsg.setText(message);
        }
        TextView tvCancel = findViewById(R.id.cancel);
        View btnDivider = findViewById(R.id.button_divider);
        // Null cancel text means no cancel button: both the button and the divider are set to
        // GONE, and each change is also reported to VdsAgent.
        if (cancelText != null) {
            tvCancel.setText(cancelText);
        } else {
            tvCancel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCancel, View.GONE);
            btnDivider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnDivider, View.GONE);
        }
        // The click handler is attached even when the button is hidden, so it only fires when
        // cancel text was given.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (cancelListener != null) {
                    cancelListener.onClick(GroupDialog.this, Dialog.BUTTON_NEGATIVE);
                }
                // cancel() rather than dismiss(), so any cancel listener registered on the Dialog
                // also runs. The listener above has already run with BUTTON_NEGATIVE.
                cancel();
            }
        });
        // The submit button is never hidden; with null text it shows the layout's default label.
        TextView tvSubmit = findViewById(R.id.submit);
        if (submitText != null) {
            tvSubmit.setText(submitText);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (submitListener != null) {
                    submitListener.onClick(GroupDialog.this, Dialog.BUTTON_POSITIVE);
                }
                // dismiss() closes the dialog without running Dialog cancel listeners, which keeps
                // submit apart from cancel.
                dismiss();
            }
        });
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence cancelText;
        private CharSequence submitText;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener submitListener;

        /**
         * Every field except context starts null, so a dialog built without setNegativeButton has
         * no cancel button.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Only the text is cleared and any cancel listener stays stored, so calling
         * setNegativeButton afterwards shows the button again. Call order decides the result.
         */
        public Builder hideCancelButton() {
            this.cancelText = null;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.submitText = text;
            this.submitListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public GroupDialog create() {
            return new GroupDialog(context, message, submitText, submitListener, cancelText, cancelListener);
        }

        /**
         * Creates, shows and reports the dialog to VdsAgent, then returns it so the caller can
         * dismiss it later.
         */
        public GroupDialog show() {
            GroupDialog tmp = create();
            tmp.show();
            VdsAgent.showDialog(tmp);
            return tmp;
        }
    }
}
