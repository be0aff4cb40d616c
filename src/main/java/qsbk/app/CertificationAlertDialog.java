/*
 * Shows a two-button alert asking the user to bind a phone number, whose positive button opens
 * BindPhoneActivity either plainly or for a result under a given request code. The static helpers
 * feed Builder2, which keeps its default texts until non-empty ones are supplied. create() then
 * copies the message, both buttons and the outside-touch flag onto a new dialog. show() on the
 * dialog reports to VdsAgent after displaying and swallows any Throwable, so a failed display
 * never reaches callers.
 */
package qsbk.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.me.settings.account.BindPhoneActivity;

public class CertificationAlertDialog extends AlertDialog {

    public CertificationAlertDialog(Context context) {
        super(context);
    }

    public CertificationAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CertificationAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Uses the default message, because Builder2.message ignores a null argument.
     */
    public static final void simple(final Context context) {
        simple(context, null);
    }

    /**
     * A null or empty message falls back to DEFAULT_MESSAGE; the negative button keeps its default
     * text and gets no listener here.
     */
    public static final void simple(final Context context, final String message) {
        new Builder2(context)
                .positive(null, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        BindPhoneActivity.launch(context);
                    }
                })
                .message(message)
                .show();
    }
    /**
     * Works like simple, but the positive button starts BindPhoneActivity through the activity, so
     * the result comes back to it under requestCode.
     */
    public static final void simpleWithResult(final Activity activity, final String message, final int requestCode) {
        new Builder2(activity)
                .positive(null, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        BindPhoneActivity.launchForResult(activity, requestCode);
                    }
                })
                .message(message)
                .show();
    }


    public static class Builder2 {

        public static final String DEFAULT_MESSAGE = "绑定手机号后,才能使用该功能哦～";
        public static final String DEFAULT_NEGATIVE_MESSAGE = "再想想";
        public static final String DEFAULT_POSITIVE_MESSAGE = "绑定手机";
        private final Context context;
        private OnClickListener positiveClick;
        private OnClickListener negativeClick;
        private String message = DEFAULT_MESSAGE, positiveMsg = DEFAULT_POSITIVE_MESSAGE, negativeMsg = DEFAULT_NEGATIVE_MESSAGE;
        /**
         * Determines whether the dialog should be canceled when touched outside the window.
         */
        private boolean canceledOnTouchOutside = true;

        /**
         * @param message ignored when empty.
         * @return the Builder2.
         */
        public Builder2 message(String message) {
            // TextUtils.isEmpty treats both null and "" as empty, so passing either keeps the
            // current text.
            if (!TextUtils.isEmpty(message)) {
                this.message = message;
            }
            return this;
        }

        /**
         * @param positiveMsg ignored when empty.
         * @return the Builder2.
         */
        public Builder2 positive(String positiveMsg, OnClickListener positiveClick) {
            // The listener is replaced even when the text is kept, so positive(null, l) changes
            // only the action.
            this.positiveClick = positiveClick;
            if (!TextUtils.isEmpty(positiveMsg)) {
                this.positiveMsg = positiveMsg;
            }
            return this;
        }

        /**
         * @param negativeMsg ignored when empty.
         * @param negativeClick can be null.
         * @return the Builder2.
         */
        public Builder2 negative(String negativeMsg, OnClickListener negativeClick) {
            this.negativeClick = negativeClick;
            if (!TextUtils.isEmpty(negativeMsg)) {
                this.negativeMsg = negativeMsg;
            }
            return this;
        }

        public Builder2 canceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder2(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog from the current fields, so the builder can be reused or
         * changed between calls.
         */
        public CertificationAlertDialog create() {
            CertificationAlertDialog dialog = new CertificationAlertDialog(context);
            dialog.setButton(Dialog.BUTTON_POSITIVE, positiveMsg, positiveClick);
            dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeMsg, negativeClick);
            dialog.setMessage(message);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public void show() {
            create().show();
        }
    }

    @Override
    public void show() {
        // When super.show throws, the VdsAgent call is skipped and nothing is rethrown, so callers
        // never see the failure.
        try {
            super.show();
            VdsAgent.showDialog(CertificationAlertDialog.this);
        } catch (Throwable e) {
        }
    }
}
