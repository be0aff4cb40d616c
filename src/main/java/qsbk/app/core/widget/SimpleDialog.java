/*
 * Builds a white, rounded dialog in code: a vertical layout holding a title, a message and a
 * right-aligned row of neutral, negative and positive text buttons. Each part starts hidden, and
 * setText shows it only when given non-empty text, so unset parts take no room. A button tap goes
 * to the listener set for that button, or dismisses the dialog when none is set. The nested
 * Builder stores the texts and the cancelable flag and makes a fresh dialog on each build. It also
 * serves as the DialogFragment.Builder, whose action callbacks dismiss the fragment.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;

/**
 * A dialog with a title, a message and up to three action buttons.
 */
public class SimpleDialog extends Dialog {

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final TextView mPositiveView;
    private final TextView mNegativeView;
    private final TextView mNeutralView;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mNeutralListener;

    public SimpleDialog(Context context) {
        this(context, 0);
    }

    public SimpleDialog(Context context, int style) {
        super(context, style);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's rounded corners show instead of
            // the window's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = WindowUtils.dp2Px(20);
        root.setPadding(padding, padding, padding, WindowUtils.dp2Px(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(WindowUtils.dp2Px(8));
        root.setBackground(background);
        root.setMinimumWidth(WindowUtils.dp2Px(280));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setTextColor(0xff333333);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setTextColor(0xff666666);
        mMessageView.setPadding(0, WindowUtils.dp2Px(12), 0, WindowUtils.dp2Px(12));
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END);
        // Creation order is the order in the row, so from left to right the buttons are neutral,
        // negative, positive, all pushed to the end.
        mNeutralView = createAction(context, actions);
        mNegativeView = createAction(context, actions);
        mPositiveView = createAction(context, actions);
        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The lambdas read the listener fields at tap time, so listeners set after construction,
        // as DialogFragment does, still take effect.
        mPositiveView.setOnClickListener(v -> click(mPositiveListener, v));
        mNegativeView.setOnClickListener(v -> click(mNegativeListener, v));
        mNeutralView.setOnClickListener(v -> click(mNeutralListener, v));
        setContentView(root);
    }

    private void click(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        } else {
            // A button with no listener simply closes the dialog.
            dismiss();
        }
    }

    private static TextView createAction(Context context, LinearLayout parent) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xffff6a00);
        int padding = WindowUtils.dp2Px(12);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        parent.addView(view);
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view, so it takes no space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public SimpleDialog title(CharSequence title) {
        setText(mTitleView, title);
        return this;
    }

    public SimpleDialog message(CharSequence message) {
        setText(mMessageView, message);
        return this;
    }

    public SimpleDialog positiveAction(CharSequence text) {
        setText(mPositiveView, text);
        return this;
    }

    public SimpleDialog negativeAction(CharSequence text) {
        setText(mNegativeView, text);
        return this;
    }

    public SimpleDialog neutralAction(CharSequence text) {
        setText(mNeutralView, text);
        return this;
    }

    public SimpleDialog positiveActionClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public SimpleDialog negativeActionClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public SimpleDialog neutralActionClickListener(View.OnClickListener listener) {
        mNeutralListener = listener;
        return this;
    }

    public SimpleDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * Returns the stored text even when the message view is hidden.
     */
    public CharSequence getMessage() {
        return mMessageView.getText();
    }

    public static class Builder implements DialogFragment.Builder {
        protected int mStyleId;
        protected CharSequence mTitle;
        protected CharSequence mMessage;
        protected CharSequence mPositive;
        protected CharSequence mNegative;
        protected CharSequence mNeutral;
        /**
         * Cancelable unless changed; DialogFragment reads this field directly to set its own flag.
         */
        protected boolean mCancelable = true;
        /**
         * The last dialog built; null before the first build and again after it is dismissed.
         */
        protected SimpleDialog mDialog;

        public Builder() {
            this(0);
        }

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            mPositive = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            mNegative = text;
            return this;
        }

        public Builder neutralAction(CharSequence text) {
            mNeutral = text;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        public SimpleDialog getDialog() {
            return mDialog;
        }

        @Override
        public Dialog build(Context context) {
            // Each build makes a new dialog from the stored values, so a fragment that recreates
            // its dialog gets the same texts, while changes made directly to an earlier dialog are
            // not carried over.
            mDialog = new SimpleDialog(context, mStyleId);
            mDialog.title(mTitle).message(mMessage).positiveAction(mPositive).negativeAction(mNegative)
                    .neutralAction(mNeutral).cancelable(mCancelable);
            return mDialog;
        }

        @Override
        public void onPositiveActionClicked(DialogFragment fragment) {
            // The default actions only dismiss; subclasses override these to act on a tap.
            fragment.dismissAllowingStateLoss();
        }

        @Override
        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        @Override
        public void onNeutralActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the reference, so getDialog returns null once the dialog has closed.
            mDialog = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }
}
