/*
 * Runs before each ARouter navigation and decides whether routing goes on. Postcards for
 * Web.BROWSER that carry a Uri are handled here: the url query parameter is opened with an
 * ACTION_VIEW intent, and false is returned so ARouter stops. Every other postcard returns true
 * and routes normally.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

@Route(path = ARouterConstants.Config.PRETREATMENT_SERVICE)
public class ARouterPretreatmentService implements PretreatmentService {
    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        /*
        拦截系统浏览器
         */
        if (TextUtils.equals(postcard.getPath(), ARouterConstants.Path.Web.BROWSER)) {
            Uri uri = postcard.getUri();
            // A BROWSER postcard with no Uri skips the interception and goes on to normal routing.
            if (uri != null) {
                toOpenBrowser(context, uri.getQueryParameter(ARouterConstants.Param.Web.URL));
                // Returning false tells ARouter the navigation has been handled and must not
                // continue.
                return false;
            }
        }
        return true;
    }

    /**
     * Public, so callers can open a URL outside ARouter; a null context falls back to the
     * application context.
     */
    public void toOpenBrowser(Context context, String url) {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK (Android 9+).
        // Failures such as a missing url or no handler end up in the catch block.
        if (context == null) context = AppUtils.getInstance().getAppContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init pretreatment service over");
    }
}
