/*
 * Rewrites incoming navigation URIs before ARouter resolves them, folding alias paths onto a
 * shared page plus a query parameter that tells it which variant to show. Only the Uri form is
 * rewritten, because forString returns its input unchanged.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import qsbk.app.core.utils.LogUtils;

@Route(path = ARouterConstants.Config.PATH_REPLACE_SERVICE)
public class ARouterPathReplaceService implements PathReplaceService {
    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init path replace service over");
    }

    @Override
    public Uri forUri(Uri uri) {
        // A null uri, or one with no path, is returned as given.
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                // Each test is a prefix match, and only the first match in this chain applies. For
                // example, /user/following?userId=5 becomes /user/list?userId=5&from=follow.
                // buildUpon keeps the existing query, and appendQueryParameter adds a value rather
                // than replacing one, so a URI that already has a from value ends up with two.
                // Uri.getQueryParameter then returns the first value, which is the original one.
                if (path.startsWith(ARouterConstants.Path.User.FOLLOWING)) {
                    /*
                     * 关注列表
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.User.LIST)
                             .appendQueryParameter(ARouterConstants.Param.Common.FROM, ARouterConstants.Param.User.FOLLOW)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.User.FANS)) {
                    /*
                     * 粉丝列表
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.User.LIST)
                             .appendQueryParameter(ARouterConstants.Param.Common.FROM, ARouterConstants.Param.User.FANS)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Message.LIKE)) {
                    /*
                     * 赞列表
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Message.REWARD)
                             .appendQueryParameter(ARouterConstants.Param.Common.FROM, ARouterConstants.Param.Message.ARTICLE_VOTE)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Message.FOLLOW)) {
                    /*
                     * 关注列表
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Message.REWARD)
                             .appendQueryParameter(ARouterConstants.Param.Common.FROM, ARouterConstants.Param.Message.USER_FOLLOW)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Message.REWARD)) {
                    /*
                     * 打赏列表
                     */
                    uri = uri.buildUpon()
                             .appendQueryParameter(ARouterConstants.Param.Common.FROM, ARouterConstants.Param.Message.ARTICLE_REWARD)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Live.DRAW_BOX)) {
                    /*
                     * 直播详情抽奖包
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Live.DETAIL)
                             .appendQueryParameter(ARouterConstants.Param.Live.NEXT, ARouterConstants.Param.Live.DRAW_BOX)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Live.GIFT_WALL)) {
                    /*
                     * 直播详情礼物列表
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Live.DETAIL)
                             .appendQueryParameter(ARouterConstants.Param.Live.NEXT, ARouterConstants.Param.Live.GIFT_WALL)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Live.SHARE)) {
                    /*
                     * 直播详情分享
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Live.DETAIL)
                             .appendQueryParameter(ARouterConstants.Param.Live.NEXT, ARouterConstants.Param.Live.SHARE)
                             .build();
                } else if (path.startsWith(ARouterConstants.Path.Live.FOLLOW)) {
                    /*
                     * 直播详情关注
                     */
                    uri = uri.buildUpon()
                             .path(ARouterConstants.Path.Live.DETAIL)
                             .appendQueryParameter(ARouterConstants.Param.Live.NEXT, ARouterConstants.Param.Live.FOLLOW)
                             .build();
                }
            }
        }
        // Returns either the rebuilt URI or the original object when no prefix matched.
        return uri;
    }

    @Override
    public String forString(String str) {
        // Plain path strings pass through untouched, so aliases given as strings are not
        // rewritten.
        return str;
    }
}
