/*
 * Builds a share item for the app itself: a video record with id 0 whose share title, caption and
 * picture come from string resources and whose link carries the app's package name as its pkgname
 * value.
 */
package qsbk.app.live.utils;

import android.content.Context;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

public class ShareUtils {
	
	
	public static CommonVideo getAppShare() {
        Context context = AppUtils.getInstance().getAppContext();

        CommonVideo ret = CommonVideo.newInstance(0L);
        ret.share = new Share();

        String spName = context.getPackageName();
        ret.share.url = "http://a.app.qq.com/o/simple.jsp?pkgname=" + spName;

        ret.share.title = context.getString(R.string.share_title);
        ret.share.caption = context.getString(R.string.share_desc);
        ret.pic_url = context.getString(R.string.share_pic_url);
        
        return ret;
        
    }
}
