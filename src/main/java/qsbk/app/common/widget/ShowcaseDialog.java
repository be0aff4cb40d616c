/*
 * Only the Builder can create the dialog: it collects the message, colors, gravity and offsets,
 * and build passes itself to the private constructor, which reads them once. The constructor makes
 * a single padded TextView the whole content, strips the window's background and dimming, and
 * places the window with the chosen gravity and offsets. Changing the Builder after build does not
 * affect a dialog already made.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line tip floating at a spot of the screen (e.g. under a menu item); any tap closes it.
 */
public class ShowcaseDialog extends Dialog {

    private ShowcaseDialog(Context context, Builder builder) {
        super(context);
        // Must come before setContentView, because requestWindowFeature fails once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView message = new TextView(context);
        message.setText(builder.mMessage);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        message.setPadding(padding, padding, padding, padding);
        // Resource id 0 means unset, so the text keeps its default color and background unless the
        // matching setter was called.
        if (builder.mTextColorRes != 0) {
            message.setTextColor(context.getResources().getColor(builder.mTextColorRes));
        }
        if (builder.mBackgroundRes != 0) {
            message.setBackgroundResource(builder.mBackgroundRes);
        }
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(message);
        // A tap on the text dismisses the tip and a tap outside cancels it, so both close it.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background and no dimming leave only the text's own background
            // visible over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = builder.mGravity;
            lp.x = builder.mX;
            lp.y = builder.mY;
            window.setAttributes(lp);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mX;
        private int mY;
        /**
         * Defaults: centered, with zero offsets.
         */
        private int mGravity = Gravity.CENTER;
        private int mBackgroundRes;
        private int mTextColorRes;
        private CharSequence mMessage;

        public Builder(Context context) {
            mContext = context;
        }

        /** Offsets from the gravity's edges. */
        public Builder setShowAtXY(int x, int y) {
            mX = x;
            mY = y;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setTextBackGroundResource(int resId) {
            mBackgroundRes = resId;
            return this;
        }

        public Builder setTextColorResource(int resId) {
            mTextColorRes = resId;
            return this;
        }

        public Builder setShowcaseMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public ShowcaseDialog build() {
            return new ShowcaseDialog(mContext, this);
        }
    }
}
