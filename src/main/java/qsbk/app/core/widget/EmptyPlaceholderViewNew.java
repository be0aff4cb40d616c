/*
 * Placeholder panel that stands in for page content when a list is empty, a request fails, the
 * user is logged out, or data is loading. It inflates R.layout.item_empty_new into itself and then
 * switches five children on and off: the tips view, its image and text, the solution label and a
 * progress bar. The setEmptyContent overloads fill in defaults and all end in the six-argument
 * version. showError routes by error type to the network, server-crash or text-and-action
 * variants. Taps on tips reach OnEmptyClickListener.onEmptyClick and taps on the solution label
 * reach onSolutionClick, and most visibility changes are followed by a matching VdsAgent call.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.ToastUtil;

public class EmptyPlaceholderViewNew extends LinearLayout {
    /**
     * Gets the onEmptyClick handler; showProgressBar and the null-listener paths set it GONE while
     * the panel itself stays visible.
     */
    private View tips;
    private ImageView tipsImg;
    private TextView tipsText;
    private TextView tipsSolution;
    private ProgressBar progressBar;

    /**
     * Every method that takes a listener wires onEmptyClick to the tips view and, except
     * setEmptyListener, onSolutionClick to tipsSolution.
     */
    public interface OnEmptyClickListener {
        void onEmptyClick(View v);
        void onSolutionClick(View v);
    }

    public EmptyPlaceholderViewNew(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyPlaceholderViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are looked up only here, and every other method uses these fields without null
        // checks, so the layout must contain all five ids.
        initWidget(context);
    }

    private void initWidget(Context context) {
        View v = View.inflate(context, R.layout.item_empty_new, this);
        tips = v.findViewById(R.id.tips);
        tipsImg = v.findViewById(R.id.tips_img);
        tipsText = v.findViewById(R.id.tips_text);
        tipsSolution = v.findViewById(R.id.tips_solution);
        // View.inflate with a non-null root attaches the layout and returns that root, so v is
        // this view and both kinds of lookup search the same tree.
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * 当空页面时，调用此方法显示数据
     *
     * @param hideContent 是否隐藏内容
     */
    public void setEmptyContent(boolean hideContent) {
        // A null listener makes the final overload hide tips and clear its click handler, so the
        // empty text cannot be tapped.
        setEmptyContent(hideContent, null);
    }

    /**
     * 加载失败调用
     *
     * @param listener
     */
    public void setEmptyContent(OnEmptyClickListener listener) {
        setEmptyContent(false, listener);
    }

    public void setEmptyContent(boolean hideContent, OnEmptyClickListener listener) {
        // Defaults to no image (0) and the R.string.empty text.
        setEmptyContent(hideContent, 0, R.string.empty, listener);
    }

    /**
     * 加载失败调用
     *
     * @param imageResourceId
     * @param textResourceId
     */
    public void setEmptyContent(int imageResourceId, int textResourceId) {
        setEmptyContent(imageResourceId, textResourceId, (OnEmptyClickListener) null);
    }

    public void setEmptyContent(boolean hideContent, int imageId, int textId) {
        setEmptyContent(hideContent, imageId, textId, null);
    }

    /**
     * 加载失败调用
     *
     * @param imageResourceId
     * @param textResourceId
     * @param listener
     */
    public void setEmptyContent(int imageResourceId, int textResourceId, OnEmptyClickListener listener) {
        setEmptyContent(false, imageResourceId, textResourceId, listener);
    }

    public void setEmptyContent(boolean hideContent, int imageResourceId, int textResourceId, final OnEmptyClickListener listener) {
        // Defaults the solution label to R.string.click_to_refresh with solution image 0.
        setEmptyContent(hideContent, imageResourceId, textResourceId, 0, R.string.click_to_refresh, listener);
    }

    /**
     * 加载失败调用
     *
     * @param imageResourceId
     * @param textResourceId
     * @param solutionImageResId
     * @param solutionTextResId
     * @param listener
     */
    public void setEmptyContent(int imageResourceId, int textResourceId, int solutionImageResId, int solutionTextResId, final OnEmptyClickListener listener) {
        setEmptyContent(false, imageResourceId, textResourceId, solutionImageResId, solutionTextResId, listener);
    }

    public void setEmptyContent(boolean hideContent, int imageResourceId, int textResourceId, int solutionImageResId, int solutionTextResId, final OnEmptyClickListener listener) {
        // hideContent short-circuits to hide() and leaves every child exactly as the last call set
        // it.
        if (hideContent) {
            hide();
        } else {
            // show() forces tips visible, so the null-listener branch below must set it GONE again
            // afterwards.
            show();
            if (imageResourceId != 0) {
                tipsImg.setImageResource(imageResourceId);
                tipsImg.setVisibility(View.VISIBLE);
            } else {
                tipsImg.setVisibility(View.GONE);
            }

            // textResourceId goes straight to setText, so it must be a real string resource;
            // unlike the image, 0 is not treated as no text.
            tipsText.setText(textResourceId);
            tipsText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tipsText, View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(progressBar, View.GONE);
            if (listener == null) {
                tips.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tips, View.GONE);

                tips.setOnClickListener(null);
            } else {
                tips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
                // In listener mode the solution view shows solutionTextResId, beside the
                // textResourceId set just above.
                tipsSolution.setText(solutionTextResId);
                // Both handlers capture this listener; each later call replaces them, so only the
                // most recent listener is invoked.
                tips.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onEmptyClick(v);
                    }
                });
                tipsSolution.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onSolutionClick(v);
                    }
                });

            }
        }
    }

    /**
     * 设置点击事件
     */
    public void setEmptyListener(final OnEmptyClickListener listener) {
        // Wires only the tips tap and makes the current text visible without changing it;
        // tipsSolution keeps its earlier text and handler, and the panel is not shown here, so
        // call show() if it was hidden.
        tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onEmptyClick(v);
            }
        });
        tipsText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tipsText, View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
        tipsImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
    }

    /**
     * 纯文本提示, 用于一般页面出错提示, 会隐藏tipsImg, 隐藏tipsSolution, 显示tipText
     *
     * @param contentResId
     */
    public void setTextOnly(int contentResId) {
        // Resolves the string through the application context, then behaves like
        // setTextOnly(String).
        setTextOnly(AppUtils.getInstance().getAppContext().getString(contentResId));
    }

    public void setTextOnly(String content, int color) {
        setTextOnly(content);
        // The colour is set after the text because setTextOnly(String) never resets it, and
        // otherwise a colour left by an earlier call, such as setNetworkErrorContent, would
        // remain.
        tipsText.setTextColor(color);
    }

    /**
     * 纯文本提示, 用于一般页面出错提示, 会隐藏tipsImg, 隐藏tipsSolution, 显示tipText
     */
    public void setTextOnly(String content) {
        // Only text and visibility change; any click handler an earlier call put on tips stays
        // attached.
        tipsText.setText(content);
        tipsText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tipsText, View.VISIBLE);
        tipsSolution.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tipsSolution, View.GONE);
        tipsImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
        // show() runs last and forces tips visible, so the text appears even if a null-listener
        // call had hidden tips.
        show();
    }

    /**
     * 只显示行为, 隐藏图片和tipsText, 当tipsSolution被点击时调用
     *
     * @param clickListener
     */
    public void showActionOnly(final OnEmptyClickListener clickListener) {
        // The panel itself is not shown here, so showError calls show() afterwards.
        tipsText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tipsText, View.GONE);
        tipsImg.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(progressBar, View.GONE);
        tipsSolution.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tipsSolution, View.VISIBLE);

        // tipsText stays hidden, but a later call that only makes it visible, such as
        // setEmptyListener, will display this string.
        tipsText.setText(R.string.click_to_refresh);

        tips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickListener.onEmptyClick(v);
            }
        });
        tipsSolution.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clickListener.onSolutionClick(v);
            }
        });
    }

    public void setEmptyTextAndAction(int resId, final OnEmptyClickListener listener) {
        // Resolves the string through the application context, then behaves like the String
        // overload.
        setEmptyTextAndAction(AppUtils.getInstance().getAppContext().getString(resId), listener);
    }

    /**
     * 加载失败调用，带有字符串提示和点击事件
     *
     * @param text     文字
     * @param listener 监听器
     */
    public void setEmptyTextAndAction(String text, final OnEmptyClickListener listener) {
        // tipsSolution is relabelled but its visibility is not touched, so it appears only if the
        // layout or an earlier call left it visible.
        tipsText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tipsText, View.VISIBLE);
        tipsText.setText(text);
        tipsImg.setVisibility(View.GONE);
        progressBar.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(progressBar, GONE);

        tips.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
        tipsSolution.setText(R.string.click_to_refresh);
        tips.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onEmptyClick(v);
            }
        });

        tipsSolution.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onSolutionClick(v);
            }
        });
        // Shown last so the panel becomes visible with tips forced on.
        show();
    }

    /**
     * 加载失败调用
     *
     * @param errorCode
     */
    public void setNetworkErrorContent(Activity act, int errorCode, String erroMsg, final OnEmptyClickListener listener, boolean showImg) {
        progressBar.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(progressBar, GONE);
        // Only -101 counts as a network error; see isNetworkError.
        boolean isNetWorkError = isNetworkError(errorCode);
        // A null or empty message becomes R.string.request_failed before branching, so the toast
        // below never shows blank text.
        if (TextUtils.isEmpty(erroMsg)) erroMsg = act.getString(R.string.request_failed);
        // For any code other than -101 the user gets only a short toast, and the panel is left as
        // it was apart from the spinner hidden above.
        if (!isNetWorkError) {
            ToastUtil.Short(erroMsg);
        } else {
            show();
            // With no listener the previous image and text are left as they were, and tips, just
            // made visible by show(), is hidden again.
            if (listener == null) {
                tips.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tips, View.GONE);
                tips.setOnClickListener(null);
            } else {
                if(showImg) {
                    tipsImg.setVisibility(View.VISIBLE);
                    tipsImg.setImageResource(R.drawable.ic_tips_network_unavailable);
                } else {
                    tipsImg.setVisibility(View.GONE);
                }
                tipsSolution.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipsSolution, View.VISIBLE);
                tipsText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipsText, View.VISIBLE);
                // The fixed retry message replaces the text here, so erroMsg is only ever seen in
                // the toast branch.
                tipsText.setText("加载失败，请点击重试");
                // Other setters never reset this colour, so it persists into later text-only
                // states unless setTextOnly(String, int) sets another.
                tipsText.setTextColor(Color.parseColor("#CC000000"));
                tips.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onEmptyClick(v);
                    }
                });
                tipsSolution.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        listener.onSolutionClick(v);
                    }
                });
            }
        }
    }

    public void show() {
        // Many setters rely on this to undo an earlier GONE on tips.
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this, View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
    }

    public void hide() {
        // Hides only the panel; children keep their states, so a later show() brings back the
        // previous content with tips forced visible.
        setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this, View.GONE);
    }

    public boolean isShowingProgressBar() {
        // Checks the panel too, because hide() leaves the spinner's own visibility unchanged.
        return getVisibility() == VISIBLE && progressBar.getVisibility() == View.VISIBLE;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean showIfNetworkNotWell(Activity activity, OnEmptyClickListener listener) {
        // A null or finishing activity returns true without touching the view, so callers that
        // stop on true also stop for a dead screen.
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            // Passing -101 sends setNetworkErrorContent into its network-error branch with the
            // image instead of a toast; a false return means a network is available.
            setNetworkErrorContent(activity, -101, null, listener, true);
            show();
            return true;
        }
        return false;
    }

    public boolean showIfUserNotLogin(int src, final Activity activity) {
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            // Shows text src with the require_login label; tapping tips asks the user info
            // provider to start login from this activity with request code 1001, and the solution
            // tap does nothing.
            setEmptyContent(false, 0, src, 0, R.string.require_login, new OnEmptyClickListener() {
                @Override
                public void onEmptyClick(View view) {
                    AppUtils.getInstance().getUserInfoProvider().toLogin(activity, 1001);
                }

                @Override
                public void onSolutionClick(View view) {

                }
            });
            show();
            return true;
        }
        return false;
    }

    public void showServerCrash(OnEmptyClickListener listener) {
        // Unlike showError type 1, this always shows the warning image and passes ic_refresh as
        // the solution image.
        setEmptyContent(false, R.drawable.ic_warningboard, R.string.server_crashed, R.drawable.ic_refresh, R.string.click_to_refresh, listener);
        show();
    }

    public void showError(Activity context, int errorType, OnEmptyClickListener listener) {
        showError(context, errorType, listener, true);
    }

    public void showError(Activity context, int errorType, String errMsg, OnEmptyClickListener listener) {
        showError(context, errorType, errMsg, listener, true);
    }

    public void showError(Activity context, int errorType, OnEmptyClickListener listener, boolean withImage) {
        // An empty errMsg makes the fallback branch use showActionOnly.
        showError(context, errorType, "", listener, withImage);
    }

    public void showError(Activity context, int errorType, String errMsg, OnEmptyClickListener listener, boolean withImage) {
        // Does nothing at all for a null or finishing activity.
        if (context == null || context.isFinishing()) {
            return;
        }
        // 0 is treated as a network failure (code -101), 1 as a server crash, and any other value
        // as a custom message; e.g. showError(act, 2, "", l) hides text and image and shows only
        // tipsSolution.
        if (errorType == 0) {
            setNetworkErrorContent(context, -101, null, listener, withImage);
        } else if (errorType == 1) {
            // The warning image follows withImage, and the solution image is 0.
            setEmptyContent(false, withImage ? R.drawable.ic_warningboard : 0, R.string.server_crashed, 0, R.string.click_to_refresh, listener);
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                showActionOnly(listener);
            } else {
                setEmptyTextAndAction(errMsg, listener);
            }
        }
        // Required for the showActionOnly branch, which does not show the panel itself; the other
        // branches have already shown it.
        show();
    }

    public void showProgressBar() {
        // show() comes first because it forces tips visible; tips is hidden after it so that only
        // the spinner remains.
        show();
        tips.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tips, GONE);
        progressBar.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(progressBar, VISIBLE);
    }

    private boolean isNetworkError(int code) {
        // The same value that showIfNetworkNotWell and showError pass for a network failure.
        return code == -101;
    }

}
