/*
 * Shows a list's empty, loading or error state, using an inflated layout of a tip block (picture,
 * text, solution line) and a progress bar. Every empty-state entry point ends in the six-argument
 * setEmptyContent. That method shows the view, hides the progress bar, and fills or hides each
 * part of the tip. The showError variants choose the picture and text by error type,
 * showProgressBar swaps the tip for the spinner, and hide removes the whole view. The tip block is
 * the only click target, and it is wired to the listener given last.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.utils.ToastUtil;

/**
 * What a list shows instead of its content: a spinner while loading, or a tip with an image and
 * a tap to retry.
 */
public class EmptyPlaceholderView extends LinearLayout {
    // errorType of showError: no network, server failure
    public static final int ERROR_NETWORK = 0;
    /**
     * Any other errorType takes the free-message branch of showError.
     */
    public static final int ERROR_SERVER = 1;

    private View tips;
    private ImageView tipsImg;
    private TextView tipsText;
    private TextView tipsSolution;
    private ProgressBar progressBar;

    public interface OnEmptyClickListener {
        void onEmptyClick(View v);
    }

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as parent attaches the layout inside it, so the lookups below
        // find the parts among its descendants.
        View v = View.inflate(context, R.layout.item_empty_new, this);
        tips = v.findViewById(R.id.tips);
        tipsImg = v.findViewById(R.id.tips_img);
        tipsText = v.findViewById(R.id.tips_text);
        tipsSolution = v.findViewById(R.id.tips_solution);
        progressBar = v.findViewById(R.id.progress_bar);
    }

    /**
     * With hideContent the view goes away; otherwise it shows the empty tip.
     */
    public void setEmptyContent(boolean hideContent) {
        // Gives the default tip: no picture, the R.string.empty text, no solution line and no tap
        // action, unless hideContent hides the view.
        setEmptyContent(hideContent, 0, getContext().getString(R.string.empty), 0, null, null);
    }

    public void setEmptyContent(boolean hideContent, int imageResId, String text, int solutionImageResId, String solutionText, final OnEmptyClickListener listener) {
        if (hideContent) {
            hide();
            return;
        }
        // show makes the tip visible again, undoing what showProgressBar hid.
        show();
        progressBar.setVisibility(GONE);
        setImage(imageResId);
        tipsText.setText(text);
        // Null or empty text hides the line, so it leaves no blank gap.
        tipsText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        tipsSolution.setText(solutionText);
        // A solutionImageResId of 0 puts no drawable at the left of the solution text.
        tipsSolution.setCompoundDrawablesWithIntrinsicBounds(solutionImageResId, 0, 0, 0);
        tipsSolution.setVisibility(TextUtils.isEmpty(solutionText) ? GONE : VISIBLE);
        setListener(listener);
    }

    private void setImage(int imageResId) {
        if (imageResId != 0) {
            tipsImg.setImageResource(imageResId);
            tipsImg.setVisibility(VISIBLE);
        } else {
            tipsImg.setVisibility(GONE);
        }
    }

    private void setListener(final OnEmptyClickListener listener) {
        if (listener == null) {
            // Setting a click listener, even a null one, makes a view clickable, so clickable is
            // turned off again here; otherwise the tip would still take taps and show a pressed
            // state.
            tips.setOnClickListener(null);
            tips.setClickable(false);
            return;
        }
        tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmptyClick(v);
            }
        });
    }

    public void setTextOnly(int resId) {
        setTextOnly(getContext().getString(resId));
    }

    public void setTextOnly(String text) {
        setEmptyContent(false, 0, text, 0, null, null);
    }

    /**
     * The color is never reset by setEmptyContent, so later tips keep it.
     */
    public void setTextOnly(String text, int color) {
        setTextOnly(text);
        tipsText.setTextColor(color);
    }

    public void setEmptyTextAndAction(int resId, OnEmptyClickListener listener) {
        setEmptyTextAndAction(getContext().getString(resId), listener);
    }

    public void setEmptyTextAndAction(String text, OnEmptyClickListener listener) {
        // Adds the refresh line, so a tap on the tip retries through the listener.
        setEmptyContent(false, 0, text, 0, getContext().getString(R.string.click_to_refresh), listener);
    }

    public void showError(Activity activity, int errorType, OnEmptyClickListener listener) {
        showError(activity, errorType, null, listener);
    }

    /**
     * The picture is hidden after the tip is set, so this works for both the network and the
     * server tip.
     */
    public void showError(Activity activity, int errorType, OnEmptyClickListener listener, boolean withImage) {
        showError(activity, errorType, null, listener);
        if (!withImage) {
            tipsImg.setVisibility(GONE);
        }
    }

    /**
     * Type 0 shows the network tip, 1 the server one; others show the message, or toast it when
     * there is no listener to retry with.
     */
    public void showError(Activity activity, int errorType, String errMsg, OnEmptyClickListener listener) {
        // Nothing is shown or toasted for an activity that is missing or closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String retry = getContext().getString(R.string.click_to_refresh);
        if (errorType == ERROR_NETWORK) {
            setEmptyContent(false, R.drawable.ic_tips_network_unavailable, getContext().getString(R.string.request_failed), 0, retry, listener);
        } else if (errorType == ERROR_SERVER) {
            setEmptyContent(false, R.drawable.ic_warningboard, getContext().getString(R.string.server_crashed), 0, retry, listener);
        } else if (listener == null) {
            ToastUtil.Short(TextUtils.isEmpty(errMsg) ? getContext().getString(R.string.request_failed) : errMsg);
        } else {
            setEmptyContent(false, 0, TextUtils.isEmpty(errMsg) ? getContext().getString(R.string.request_failed) : errMsg, 0, retry, listener);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        tips.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showProgressBar() {
        show();
        tips.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public boolean isShowingProgressBar() {
        // True only when both this view and its spinner are visible, so a hidden placeholder whose
        // spinner was never turned off reports false.
        return getVisibility() == VISIBLE && progressBar.getVisibility() == VISIBLE;
    }
}
