/*
 * Routes to "/live/detail" are checked against a live room activity that is already open. If the
 * URI has a non-empty scheduleNextRenderTarget query parameter, the navigation is stopped. The
 * named action then runs on that existing activity instead of opening a new detail page. Every
 * other route, or a detail route without that parameter, is passed on unchanged through
 * onContinue.
 */
package qsbk.app.live.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.utils.TextUtils;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveHelper;

/**
 * 直播路由拦截器
 */
@Interceptor(priority = ARouterConstants.Priority.LIVE)
public class LiveInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init live interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        LogUtils.d("ARouter::", "ARouter process live interceptor " + path);
        // All three conditions must hold, so a detail route with no URI, or with no live room
        // open, goes through as a normal navigation.
        if (path.startsWith("/live/detail") && postcard.getUri() != null && LiveHelper.hasLivingActivity()) {
            final String next = postcard.getUri().getQueryParameter("scheduleNextRenderTarget");
            if (!TextUtils.isEmpty(next)) {
                final LiveBaseActivity activity = LiveHelper.getLivingActivity();
                // The navigation is interrupted before the activity is checked. A target that
                // arrives while the activity is null or finishing is dropped and nothing opens.
                callback.onInterrupt(new RuntimeException("live detail target handled by interceptor"));
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The activity's methods are run through runOnUiThread, so the calls touching its
                // views happen on its UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unrecognised target values match no branch and do nothing, and the
                        // navigation stays interrupted.
                        if (next.equals("drawBox")) {
                            activity.doGameOption(1024L);
                        } else if (next.equals("gold")) {
                            activity.doGameOption(1025L);
                        } else if (next.equals("mining")) {
                            activity.doGameOption(1026L);
                        } else if (next.equals("giftlist")) {
                            activity.doGift();
                        } else if (next.equals("share")) {
                            activity.doShare();
                        } else if (next.equals("follow")) {
                            activity.doFollowAnchor();
                        }
                    }
                });
            } else {
                callback.onContinue(postcard);
            }
        } else {
            callback.onContinue(postcard);
        }
    }
}
