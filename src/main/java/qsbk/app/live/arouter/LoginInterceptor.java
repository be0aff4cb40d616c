/*
 * Login is enforced for routes whose extra value is 1. For those routes a user who is not logged
 * in is sent to "/user/login" and the original navigation is interrupted. Routes under
 * "/user/adolescent" also get flags that start them in a fresh task, whether or not login is
 * needed.
 */
package qsbk.app.live.arouter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * 登录页面拦截器
 */
@Interceptor(priority = ARouterConstants.Priority.LOGIN)
public class LoginInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init login interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        // The route's extra is an int, and only the value 1 marks a route as needing login. Any
        // other value, including 0, lets the route continue.
        int interceptor = postcard.getExtra();
        LogUtils.d("ARouter::", "ARouter process login interceptor " + path + ", extra " + interceptor);
        // 青少年模式
        if (path.startsWith("/user/adolescent")) {
            // These flags are added before the login check, so they stay on the postcard even when
            // login redirects it.
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (interceptor == 1 && !AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            // 去登录
            ARouter.getInstance().build("/user/login").navigation();
            // The login page has already been opened at this point, so interrupting with a null
            // cause only ends the original route.
            callback.onInterrupt(null);
        } else {
            // 继续请求
            callback.onContinue(postcard);
        }
    }
}
