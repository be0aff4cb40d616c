/*
 * ARouter's fallback for routes it cannot resolve. It logs the postcard and sends the user to the
 * main screen. An Activity context goes through the user info provider's toMain; any other
 * context, including null, navigates to Home.TAB by path.
 */
package qsbk.app.core.arouter;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

@Route(path = ARouterConstants.Config.DEGRADE_SERVICE)
public class ARouterDegradeService implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        LogUtils.d("ARouter::", "ARouter degrade service onLost " + postcard);
        // The instanceof check is false for null, so a null context also falls back to path
        // navigation.
        if (context instanceof Activity) {
            AppUtils.getInstance().getUserInfoProvider().toMain((Activity) context);
        } else {
            ARouter.getInstance().build(ARouterConstants.Path.Home.TAB).navigation();
        }
    }

    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init degrade service over");
    }
}
