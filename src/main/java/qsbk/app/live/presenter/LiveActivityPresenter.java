/*
 * Manages the activity overlays inside flActivities. showActivity rebuilds them from a list: it
 * clears the untagged children, then inflates a web or image layout for each valid activity. Image
 * overlays are added at once, and web overlays are added when the URLSniffer callback runs.
 * Top-right overlays are tracked with their original height so that PK mode can push them down by
 * a fixed offset and later restore them, and mPkActivityAdjust records whether that offset is
 * currently applied. Message type 61 opens a full-screen web page instead.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.URLSniffer;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.js.ExposeApi;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.QsbkWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.QsbkWebViewClient;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * 运营活动管理presenter
 */
public class LiveActivityPresenter extends LivePresenter {
    public FrameLayout flActivities;

    /**
     * Each pair holds a top-right view and its height before any PK clamping; reset uses that
     * height to undo the clamp.
     */
    private List<Pair<View, Integer>> mTopRightActivity = new ArrayList<>();
    /**
     * True while the top-right views carry the PK offset; it stops the offset from being applied
     * twice.
     */
    private boolean mPkActivityAdjust = false;
    private int mPkActivityAdjustHeight = WindowUtils.dp2Px(317);

    public LiveActivityPresenter(Activity activity) {
        super(activity);
        flActivities = findViewById(R.id.fl_activities);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Only type 61 is handled here.
        switch (message.getMessageType()) {
            case 61:
                LiveActivityMessage m = (LiveActivityMessage) message;
                showFullActivity(m.getWebUrl(), m.getShowTime());
                break;
            default:
                return false;
        }
        return true;
    }

    public void showActivity(List<qsbk.app.core.model.Activity> activities) {
        // Every call starts from an empty container, so a null or empty list only removes the
        // existing overlays.
        clearActivityWebViews();
        if (activities == null || activities.isEmpty()) return;

        for (final qsbk.app.core.model.Activity activity : activities) {
            if (!activity.isValid()) continue;
            final FrameLayout.LayoutParams lpParams = activity.getFrameLayoutParams(mActivity.mScreenWidth, mActivity.mScreenHeight);
            // Saved before any PK clamping so that resetPkActivityPosition can restore it.
            final int originHeight = lpParams.height;
            final boolean topRight = "top-right".equals(activity.position);
            if (topRight) {
                int bottom = lpParams.topMargin + lpParams.height;
                // The red envelopes are placed below the overlay, using its bottom before the PK
                // shift; a topMargin of 200 with a height of 150 gives 350.
                mActivity.mRedEnvelopesPresenter.asyncUpdateRedEnvelopesLocation(bottom);
                // The offset is applied here as in adjustPkActivityPosition, and the height is
                // clamped so the view ends above llAction. For example, with a 1920 px screen, a
                // 951 px offset, a topMargin of 200 that becomes 1151 and an llAction height of
                // 150, the maximum is 619, so a height of 700 drops to 619.
                if (mActivity.isInPkMode()) {  //PK中
                    mPkActivityAdjust = true;
                    lpParams.topMargin += mPkActivityAdjustHeight;
                    int maxHeight = mActivity.mScreenHeight - lpParams.topMargin - mActivity.llAction.getHeight();
                    if (lpParams.height > maxHeight) {
                        lpParams.height = maxHeight;
                    }
                }
            }

            int layoutId = activity.isWebActivity() ? R.layout.live_activity_webview : R.layout.live_activity_image;
            // The view is inflated without attaching, so its layout params are set before it is
            // added.
            final View view = LayoutInflater.from(mActivity).inflate(layoutId, flActivities, false);
            view.setLayoutParams(lpParams);
            final View closeView = view.findViewById(R.id.close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeViewSafely(view);
                }
            });
            if (activity.isWebActivity()) {
                QsbkWebView webView = view.findViewById(R.id.web_view);
                webView.init(mActivity, NativeJsPluginManager.getInstance().getPluginMap());
                webView.setBackgroundColor(0);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.setWebViewClient(new QsbkWebViewClient());
                QsbkWebChromeClient webChromeClient;
                // The client is kept in a local so the same instance can also be passed to
                // VdsAgent.
                webView.setWebChromeClient(webChromeClient=new QsbkWebChromeClient() {
                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        // A prompt with this 15-character prefix is a native bridge call: the rest
                        // goes to ExposeApi, and confirming the result answers the prompt. Any
                        // other prompt falls through to the default handling.
                        if (message.startsWith("__native_call=>")) {
                            String callInfo = message.substring(15);
                            ExposeApi exposeApi = ((QsbkWebView) view).getExposeApi();
                            if (exposeApi != null) {
                                exposeApi.callByCallInfo(callInfo);
                            }
                            result.confirm();
                            return true;
                        }
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                });
                VdsAgent.setWebChromeClient(webView,webChromeClient);
                // Web overlays are added only when the sniffer runs this callback, so they appear
                // later and PK mode may have changed in the meantime.
                URLSniffer.sniffer(webView, activity.pic_web_url, new Runnable() {
                    @Override
                    public void run() {
                        addActivityView(view, closeView, topRight, originHeight);
                    }
                });
            } else {
                SimpleDraweeView sdv = view.findViewById(R.id.image);
                sdv.setImageURI(activity.pic_url);
                sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A transparent value of 0 opens the full-screen web page; any other value
                        // opens the regular WebActivity.
                        if (activity.transparent == 0) {
                            FullScreenWebActivity.launch(getActivity(), activity.redirect_url);
                        } else {
                            WebActivity.launch(getActivity(), activity.redirect_url);
                        }
                    }
                });
                addActivityView(view, closeView, topRight, originHeight);
            }
        }
    }

    private void addActivityView(View view, View closeView, boolean topRight, int originHeight) {
        // The close button is shown only once the view is actually in the container.
        closeView.setVisibility(View.VISIBLE);
        flActivities.addView(view);
        if (topRight) {
            mTopRightActivity.add(new Pair<View, Integer>(view, originHeight));
            // If PK ended before this delayed add, every tracked view is restored, including this
            // one, which carries the offset from showActivity.
            if (mPkActivityAdjust) {  //位置仍按PK调整过，但PK已结束，这里复原
                if (!mActivity.isInPkMode()) {
                    resetPkActivityPosition();
                }
            }
        }
    }

    /**
     * PK开始时上下调整活动位置
     */
    public void adjustPkActivityPosition() {
        // After the loop the flag becomes true only if there were views to shift, so an empty list
        // leaves it false.
        if (!mPkActivityAdjust) {
            for (Pair<View, Integer> pair : mTopRightActivity) {
                FrameLayout.LayoutParams lpParams = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
                lpParams.topMargin += mPkActivityAdjustHeight;
                int maxHeight = mActivity.mScreenHeight - lpParams.topMargin - mActivity.llAction.getHeight();
                if (lpParams.height > maxHeight) {
                    lpParams.height = maxHeight;
                }
                pair.first.setLayoutParams(lpParams);
            }
            mPkActivityAdjust = !mTopRightActivity.isEmpty();
        }
    }

    /**
     * PK结束时复原活动位置
     */
    public void resetPkActivityPosition() {
        // Restores the saved height and removes the offset, returning each view to its pre-PK
        // layout.
        if (!mPkActivityAdjust || mTopRightActivity.isEmpty()) return;

        for (Pair<View, Integer> pair : mTopRightActivity) {
            FrameLayout.LayoutParams lpParams = (FrameLayout.LayoutParams) pair.first.getLayoutParams();
            lpParams.height = pair.second;
            lpParams.topMargin -= mPkActivityAdjustHeight;
            pair.first.setLayoutParams(lpParams);
        }
        mPkActivityAdjust = false;
    }

    public void setActivityVisibility(int visibility) {
        flActivities.setVisibility(visibility);
    }

    public void clearActivityWebViews() {
        // 倒序遍历，移除子View时不会跳过后面的
        for (int i = flActivities.getChildCount() - 1; i >= 0; i--) {
            View v = flActivities.getChildAt(i);
            // Tagged children are kept; only the untagged overlays are removed.
            if (v.getTag() == null) {
                removeViewSafely(v);
            }
        }
        // Clears any remaining pairs so that no removed view stays tracked.
        mTopRightActivity.clear();
    }

    public void removeViewSafely(View view) {
        // Image overlays have no web view, so the lookup returns null and only web overlays are
        // destroyed.
        QsbkWebView webView = view.findViewById(R.id.web_view);
        if (webView != null) {
            webView.onDestroy();
            webView.destroy();
        }
        // Only the first matching pair is removed; the break stops the iteration right after the
        // list changes.
        for (Pair pair : mTopRightActivity) {
            if (pair.first == view) {
                mTopRightActivity.remove(pair);
                break;
            }
        }
        flActivities.removeView(view);
    }

    public void showFullActivity(String url, long showTime) {
        //LiveActivity已经不是前台了
        if (!isOnResume() || isFinishing()) {
            return;
        }
        //全屏活动
        FullScreenWebActivity.launch(mActivity, url, showTime);
    }

    @Override
    public void detachActivity() {
        // Clearing the overlays after the base detach destroys the web views that are still
        // attached.
        super.detachActivity();
        clearActivityWebViews();
    }
}
