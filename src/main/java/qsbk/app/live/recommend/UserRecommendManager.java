/*
 * Decides whether the recommended-anchor popup is due, fetches the recommendation list and opens a
 * chooser screen with up to three candidates. Two preference values carry state between calls: the
 * popup interval, which is rewritten on every successful fetch, and the last-shown time, which is
 * written only when the chooser is actually started. needShow compares the two, so the interval
 * from one fetch and the time of the last popup decide the next check.
 */
package qsbk.app.live.recommend;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.ui.share.ChooseAnthorActivity;

/**
 * 推荐用户
 **/
public class UserRecommendManager {
    public static final String USER_RECOMMEND = "_user_recommend_show_";
    public static final String USER_RECOMMEND_LASTTIME = "_user_recommend_last_time_";
    public static final String USER_RECOMMEND_TIME_INTERVL = "_user_recommend_interval_";
    public static boolean needShow()
    {
        // Holds the elapsed time since the last popup, not the stamp itself. With nothing stored
        // the stamp defaults to 0, so elapsed equals the current epoch millis and the check
        // passes.
        long lastTime = System.currentTimeMillis()-PreferenceUtils.instance().getLong(USER_RECOMMEND_LASTTIME,0);
        // The stored interval is in milliseconds and defaults to 0, so before any fetch has run
        // any elapsed time above 0 counts as due.
        long interval = PreferenceUtils.instance().getLong(USER_RECOMMEND_TIME_INTERVL,0);
        return lastTime>interval;
    }
    public static void loadUserRecommendAnthor(final Adventure adventure)
    {
        NetRequest.getInstance().get(UrlConstants.USER_RECOMMEND_ANTHOR, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<RecommendUser> users = response.getListResponse("recommend_list", new TypeToken<List<RecommendUser>>(){});
                long interval = response.getSimpleDataLong("popup_ts");
                // popup_ts arrives in seconds and is stored as milliseconds, e.g. 3600 becomes
                // 3,600,000.
                PreferenceUtils.instance().putLong(USER_RECOMMEND_TIME_INTERVL,interval*1000);
                // An empty list opens nothing and leaves the last-shown time untouched, so
                // needShow stays true for the next check.
                if(users.size()>0)
                {
                    showChooseAnthorDialog(users,adventure);
                }
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Tags the request with the platform and OS version, e.g. "android_" followed by
                // the system version string.
                headers.put("Source", "android_" + DeviceUtils.getSystemVersion());
                return headers;
            }
        },"getURecommend",true);
    }

    /**
     * Keeps at most three users who are not the current user and not the adventure's own author,
     * in server order, then starts the chooser from the application context.
     */
    public static void showChooseAnthorDialog(List<RecommendUser> users,Adventure adventure)
    {
        List<RecommendUser> list = new ArrayList<>();
        for(int i=0;i<users.size();i++)
        {
            RecommendUser user = users.get(i);
            // Once three users are kept the loop still runs to the end but adds nothing more.
            if(!user.author.isMe()&&list.size()<3) {
                // A user is dropped only when both origin and origin id match the adventure
                // author; a match on just one of them still keeps the user.
                if(user.author.getOrigin()!=adventure.author.getOrigin()||user.author.getOriginId()!=adventure.author.getOriginId()) {
                    list.add(user);
                }

            }
        }
        if(list.size()>0)
        {
            Intent intent = new Intent();
            intent.setClass(AppUtils.getInstance().getAppContext(), ChooseAnthorActivity.class);
            // The cast is needed because List itself is not Serializable, so this lets putExtra
            // resolve to its Serializable overload.
            intent.putExtra("user",(ArrayList)list);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.getInstance().getAppContext().startActivity(intent);
            // Same key as USER_RECOMMEND_LASTTIME, so this stamp feeds needShow.
            PreferenceUtils.instance().putLong("_user_recommend_last_time_",System.currentTimeMillis());
        }
    }
}
