/*
 * Shows a dialog asking the user to accept the user authorization agreement before publishing,
 * with cancel and OK buttons and an inline tappable agreement title. Each of the three tap targets
 * goes to its own DialogOnClickListener. A listener that returns false makes the dialog dismiss
 * itself, and one that returns true keeps it open. When no listener is set the dialog also stays
 * open. Callers chain the setters on the instance that newInstance returns.
 */
package qsbk.app.qarticle.publish;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.fragdialog.BaseDialogFragment;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.utils.CompatUtil;

public final class QiushiPublishLicenseDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView tvDesc2;
    private DialogOnClickListener mPositiveClickListener;
    private DialogOnClickListener mNegativeClickListener;
    private DialogOnClickListener mLicenseClickListener;

    public static QiushiPublishLicenseDialog newInstance() {
        Bundle args = new Bundle();
        QiushiPublishLicenseDialog fragment = new QiushiPublishLicenseDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_publish_license_aggrement;
    }

    @Override
    protected int getWidth() {
        // The dialog takes 76% of the screen width, so 1080 px gives 820.8, which truncates to
        // 820.
        return (int) (WindowUtils.getScreenWidth() * 0.76f);
    }

    @Override
    protected void initViews(View v) {
        v.findViewById(R.id.tv_publish_license_cancel).setOnClickListener(this);
        v.findViewById(R.id.tv_publish_license_ok).setOnClickListener(this);
        // bindView reads this field, so it must be set here before bindView runs.
        tvDesc2 = v.findViewById(R.id.tv_publish_license_desc2);
    }

    @Override
    protected void bindView(View v) {
        String des = "我已阅读并充分了解 ";
        SpannableStringBuilder builder = new SpannableStringBuilder(des);
        builder.append("《用户授权协议》");
        builder.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(CompatUtil.getColor(R.color.notice_color));
                ds.setUnderlineText(false);
            }

            @Override public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                // Follows the same rule as the buttons: the dialog dismisses only when a listener
                // exists and returns false.
                if (mLicenseClickListener != null &&
                    !mLicenseClickListener.onClick(QiushiPublishLicenseDialog.this)) {
                    QiushiPublishLicenseDialog.this.dismiss();
                }
            }
        }, des.length(), des.length() + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvDesc2.setText(builder);
        // Without LinkMovementMethod the ClickableSpan receives no taps, and the transparent
        // highlight hides the tap background.
        tvDesc2.setMovementMethod(LinkMovementMethod.getInstance());
        tvDesc2.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tv_publish_license_cancel) {
            if (mNegativeClickListener != null && !mNegativeClickListener.onClick(QiushiPublishLicenseDialog.this)) {
                QiushiPublishLicenseDialog.this.dismiss();
            }
        } else if (id == R.id.tv_publish_license_ok) {
            if (mPositiveClickListener != null && !mPositiveClickListener.onClick(QiushiPublishLicenseDialog.this)) {
                QiushiPublishLicenseDialog.this.dismiss();
            }
        }
    }

    /**
     * Sets the listener for the cancel button.
     */
    public QiushiPublishLicenseDialog setNativeClickListener(DialogOnClickListener listener) {
        this.mNegativeClickListener = listener;
        return this;
    }

    public QiushiPublishLicenseDialog setPositiveClickListener(DialogOnClickListener listener) {
        this.mPositiveClickListener = listener;
        return this;
    }

    public QiushiPublishLicenseDialog setLicenseClickListener(DialogOnClickListener listener) {
        this.mLicenseClickListener = listener;
        return this;
    }

    @Override
    protected void onRebuildDialogListener(BaseDialogListener listener) {
        if (listener instanceof DialogOnClickListener) {
            // Restores one listener into both button slots, while the agreement-title listener is
            // not set here.
            this.mNegativeClickListener = this.mPositiveClickListener = (DialogOnClickListener) listener;
        }
    }

    public interface DialogOnClickListener extends BaseDialogListener {

        /**
         * Return true to keep the dialog open, or false to have it dismiss itself.
         */
        boolean onClick(QiushiPublishLicenseDialog dialog);
    }
}
