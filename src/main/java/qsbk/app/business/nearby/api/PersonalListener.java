/*
 * Builds a user's home page from eight independent requests, each paired with its own listener
 * interface and its own start method. Every start method returns at once when its listener is
 * null. Otherwise it formats a URL from the user id and passes an Answer to request(), which drops
 * the reply if the host screen has gone. Answer.ok turns the JSON into model objects for the
 * success callback, and missing keys become zeros, empty lists or nulls rather than failures.
 * Listeners must be set, through setOnListener or the three single setters, before the matching
 * start call, because each start method reads its field when it is called.
 */
package qsbk.app.business.nearby.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.me.UserProfileStatistics;
import qsbk.app.model.me.UserStatistics;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;

/**
 * Loads the parts of a user's home page, each with its own request, and hands every answer to the
 * listener set for it. Nothing is handed on once the host screen is gone.
 */
public class PersonalListener {

    public interface GetPersonalInfo {
        void getPersonalInfoSucc(UserInfo info);

        void getPersonalInfoFailed();
    }

    public interface GetPersonalStatistics {
        void getPersonalStatisticsSucc(UserStatistics info);

        void getPersonalStatisticsFailed();
    }

    public interface GetPersonalLive {
        /**
         * baseUserInfoList is never null; it is empty when the reply has no "fans" array, and
         * familyInfo is null when the reply has no "family" object.
         */
        void getPersonalLiveSucc(BaseUserInfo[] baseUserInfoList, int total, int level, int happy, FamilyInfo familyInfo);

        void getPersonalLiveFailed();
    }

    public interface GetQiushiTopic {
        void getQiushiTopicSucc(List<QiushiTopic> topicInfos);

        void getQiushiTopicFailed();
    }

    public interface GetPersonalGroup {
        /**
         * personalGroup is the server's "total" when present, otherwise the number of groups in
         * the list.
         */
        void getPersonalGroupSucc(ArrayList<GroupInfo> groupList, int personalGroup);

        void getPersonalGroupFailed();
    }

    public interface GetPersonalTopic {
        void getPersonalTopicSucc(ArrayList<CircleTopic> topicList, int personalTopic);

        void getPersonalTopicFailed();
    }

    public interface GetPersonalDynamic {
        /**
         * article may be null when the reply has no "article" object; the three ints default to 0.
         */
        void getPersonalDynamicSucc(CircleArticle article, int todayArticle, int level, int score);

        void getPersonalDynamicFailed();
    }

    public interface GetProfileStatistics {
        void getProfileStatisticsSucc(UserProfileStatistics profileStatistics);

        void getProfileStatisticsFailed();
    }

    /**
     * Answer is the per-request adapter between request() and a public listener; ok may fall back
     * to failed itself when the reply lacks what it needs, as the user-info request does.
     */
    private interface Answer {
        void ok(JSONObject json);

        void failed();
    }

    private final String mUserId;
    /**
     * mHost is typed Object so that it can hold either an Activity or a Fragment; isHostAlive
     * treats any other value, null included, as alive.
     */
    private final Object mHost;
    /**
     * mNoLogin is only stored and read back in this class; no request here depends on it.
     */
    private boolean mNoLogin;

    private GetPersonalInfo mInfoListener;
    private GetPersonalStatistics mStatisticsListener;
    private GetPersonalLive mLiveListener;
    private GetQiushiTopic mQiushiTopicListener;
    private GetPersonalGroup mGroupListener;
    private GetPersonalTopic mTopicListener;
    private GetProfileStatistics mProfileStatisticsListener;
    private GetPersonalDynamic mDynamicListener;

    /**
     * @param host    the Activity or Fragment showing the page
     * @param noLogin true when the page is seen without logging in
     */
    public PersonalListener(String userId, Object host, boolean noLogin) {
        mUserId = userId;
        mHost = host;
        mNoLogin = noLogin;
    }

    public void setNoLogin(boolean noLogin) {
        mNoLogin = noLogin;
    }

    public boolean isNoLogin() {
        return mNoLogin;
    }

    /**
     * Replaces all eight listeners at once, so passing null for one switches that request off: its
     * start method then does nothing.
     */
    public void setOnListener(GetPersonalInfo info, GetPersonalLive live, GetPersonalStatistics statistics,
                              GetQiushiTopic qiushiTopic, GetPersonalGroup group, GetPersonalTopic topic,
                              GetProfileStatistics profileStatistics, GetPersonalDynamic dynamic) {
        mInfoListener = info;
        mLiveListener = live;
        mStatisticsListener = statistics;
        mQiushiTopicListener = qiushiTopic;
        mGroupListener = group;
        mTopicListener = topic;
        mProfileStatisticsListener = profileStatistics;
        mDynamicListener = dynamic;
    }

    public void setOnGetPersonalInfoListener(GetPersonalInfo listener) {
        mInfoListener = listener;
    }

    public void setOnGetPersonalStatistics(GetPersonalStatistics listener) {
        mStatisticsListener = listener;
    }

    public void setOnGetProfileStatistics(GetProfileStatistics listener) {
        mProfileStatisticsListener = listener;
    }

    /**
     * An Activity counts as gone once it is finishing, and a Fragment once it is no longer added.
     * A null host fails both instanceof checks and reaches the final return true.
     */
    private boolean isHostAlive() {
        if (mHost instanceof Activity) {
            return !((Activity) mHost).isFinishing();
        }
        if (mHost instanceof Fragment) {
            return ((Fragment) mHost).isAdded();
        }
        return true;
    }

    /**
     * The host check runs when the reply arrives, not when the request is sent, so a screen closed
     * in the meantime gets no callback at all, neither success nor failure.
     */
    private void request(String url, final Answer answer) {
        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isHostAlive()) {
                    answer.ok(response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isHostAlive()) {
                    answer.failed();
                }
            }
        }).execute();
    }

    /**
     * The listener is read again inside ok and failed, so replacing it before the reply arrives
     * changes who is told.
     */
    public void startGetPersonalInfo() {
        if (mInfoListener == null) {
            return;
        }
        request(String.format(Constants.URL_USER_INFO, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                // The user object is looked for under "userdata" first and then under "user". When
                // neither is present, the HTTP success is reported to the listener as a failure.
                JSONObject user = json.optJSONObject("userdata");
                if (user == null) {
                    user = json.optJSONObject("user");
                }
                if (user == null) {
                    // This calls the failed method of this same Answer, so the failure path is
                    // identical to an HTTP error.
                    failed();
                } else {
                    mInfoListener.getPersonalInfoSucc(new UserInfo(user));
                }
            }

            @Override
            public void failed() {
                mInfoListener.getPersonalInfoFailed();
            }
        });
    }

    public void startGetPersonaStatistics() {
        if (mStatisticsListener == null) {
            return;
        }
        // optInt fills 0 for any counter the reply leaves out, so a reply without these keys still
        // succeeds with zeros.
        request(String.format(Constants.PERSONAL_STATISTICS_URL, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                UserStatistics statistics = new UserStatistics();
                statistics.smile = json.optInt("smile");
                statistics.fans_num = json.optInt("fans_num");
                statistics.follow_num = json.optInt("follow_num");
                mStatisticsListener.getPersonalStatisticsSucc(statistics);
            }

            @Override
            public void failed() {
                mStatisticsListener.getPersonalStatisticsFailed();
            }
        });
    }

    public void startGetProfileStatistics() {
        if (mProfileStatisticsListener == null) {
            return;
        }
        // The profile counters come from a separate URL; any key the reply leaves out becomes 0.
        request(String.format(Constants.PERSONAL_PROFILE_STATISTICS, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                UserProfileStatistics statistics = new UserProfileStatistics();
                statistics.up_article_num = json.optLong("up_article_num");
                statistics.hot_comment_num = json.optLong("hot_comment_num");
                statistics.magic_comment_num = json.optInt("magic_comment_num");
                statistics.medal_num = json.optLong("medal_num");
                statistics.original_article_num = json.optLong("original_article_num");
                mProfileStatisticsListener.getProfileStatisticsSucc(statistics);
            }

            @Override
            public void failed() {
                mProfileStatisticsListener.getProfileStatisticsFailed();
            }
        });
    }

    public void startGetPersonalLive() {
        if (mLiveListener == null) {
            return;
        }
        request(String.format(Constants.PERSONAL_LIVE, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                // When "fans" is missing, count is 0 and the array is empty. The loop below
                // therefore never touches a null array.
                JSONArray array = json.optJSONArray("fans");
                int count = array == null ? 0 : array.length();
                BaseUserInfo[] users = new BaseUserInfo[count];
                // Each entry becomes a BaseUserInfo filled from its JSON object; for example, 3
                // entries give an array of length 3 in the same order.
                for (int i = 0; i < count; i++) {
                    users[i] = new BaseUserInfo();
                    users[i].parseBaseInfo(array.optJSONObject(i));
                }
                FamilyInfo family = null;
                JSONObject familyJson = json.optJSONObject("family");
                // FamilyInfo is built only when the reply has a "family" object, and each of its
                // four fields falls back to 0 or "" when its key is missing.
                if (familyJson != null) {
                    family = new FamilyInfo();
                    family.fi = familyJson.optLong("fi");
                    family.fn = familyJson.optString("fn");
                    family.fb = familyJson.optString("fb");
                    family.fl = familyJson.optInt("fl");
                }
                mLiveListener.getPersonalLiveSucc(users, json.optInt("total"), json.optInt("level"), json.optInt("happy"), family);
            }

            @Override
            public void failed() {
                mLiveListener.getPersonalLiveFailed();
            }
        });
    }

    public void startGetQiushiTopic() {
        if (mQiushiTopicListener == null) {
            return;
        }
        request(String.format(Constants.PERSONAL_QIUSHI_TOPICS, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                List<QiushiTopic> topics = new ArrayList<>();
                JSONArray array = json.optJSONArray("topics");
                // The null check sits inside the loop condition, so a reply without "topics"
                // yields an empty list and still reports success.
                for (int i = 0; array != null && i < array.length(); i++) {
                    topics.add(new QiushiTopic(array.optJSONObject(i)));
                }
                mQiushiTopicListener.getQiushiTopicSucc(topics);
            }

            @Override
            public void failed() {
                mQiushiTopicListener.getQiushiTopicFailed();
            }
        });
    }

    public void startGetPersonalGroup() {
        if (mGroupListener == null) {
            return;
        }
        request(String.format(Constants.PERSONAL_GROUPS, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                ArrayList<GroupInfo> groups = new ArrayList<>();
                JSONArray array = json.optJSONArray("groups");
                for (int i = 0; array != null && i < array.length(); i++) {
                    groups.add(new GroupInfo(array.optJSONObject(i)));
                }
                // The total defaults to the parsed count. For example, 4 groups and no "total"
                // give 4, while "total": 10 gives 10 even though the list holds 4.
                mGroupListener.getPersonalGroupSucc(groups, json.optInt("total", groups.size()));
            }

            @Override
            public void failed() {
                mGroupListener.getPersonalGroupFailed();
            }
        });
    }

    public void startGetPersonalTopic() {
        if (mTopicListener == null) {
            return;
        }
        request(String.format(Constants.PERSONAL_CIRCLE_TOPICS, mUserId), new Answer() {
            @Override
            public void ok(JSONObject json) {
                ArrayList<CircleTopic> topics = new ArrayList<>();
                JSONArray array = json.optJSONArray("topics");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // CircleTopic.parse may return null, and those entries are skipped. With 5
                    // entries of which 1 parses to null, the list holds 4 and the default total is
                    // 4.
                    CircleTopic topic = CircleTopic.parse(array.optJSONObject(i));
                    if (topic != null) {
                        topics.add(topic);
                    }
                }
                mTopicListener.getPersonalTopicSucc(topics, json.optInt("total", topics.size()));
            }

            @Override
            public void failed() {
                mTopicListener.getPersonalTopicFailed();
            }
        });
    }

    public void startGetPersonalDynamic(double latitude, double longitude) {
        if (mDynamicListener == null) {
            return;
        }
        // Latitude and longitude follow the user id in the format arguments, so the
        // PERSONAL_DYNAMIC pattern must take its placeholders in that order.
        request(String.format(Constants.PERSONAL_DYNAMIC, mUserId, latitude, longitude), new Answer() {
            @Override
            public void ok(JSONObject json) {
                JSONObject articleJson = json.optJSONObject("article");
                // Parsing is skipped when "article" is absent, so listeners must accept a null
                // article on success.
                CircleArticle article = articleJson == null ? null : CircleArticle.parseAsCircleArticle(articleJson);
                mDynamicListener.getPersonalDynamicSucc(article, json.optInt("today"), json.optInt("level"), json.optInt("score"));
            }

            @Override
            public void failed() {
                mDynamicListener.getPersonalDynamicFailed();
            }
        });
    }
}
