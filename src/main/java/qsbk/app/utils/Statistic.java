/*
 * Builds string-keyed parameter maps for analytics events (articles, comments, shares,
 * screenshots, pushes, video playback, list refreshes) and turns fragment simple class names into
 * report labels. The class is also an abstract sink with event, user and page-variable methods.
 * getInstance lazily creates a DefaultStatistic, whose ForwardListener passes each sink call on to
 * the sinks registered with it. The only sink its constructor registers is GrowingIoStaticstic,
 * which turns calls into GrowingIO track, user, people-variable and page-variable calls. Callers
 * build a map with a static helper, then pass it to onEvent(context, eventId, map).
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.business.push.QBPushMessage;
import qsbk.app.fragments.OthersQiuShiFragment;
import qsbk.app.fragments.SearchResultFragment;
import qsbk.app.me.MyProfileFragment;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.across.AcrossFragment;
import qsbk.app.qarticle.essence.EssenceFragment;
import qsbk.app.qarticle.follow.FollowFragment;
import qsbk.app.qarticle.image.HotImageFragment;
import qsbk.app.qarticle.subscribe.SubscribeFragment;
import qsbk.app.qarticle.text.HotTextFragment;
import qsbk.app.qarticle.topic.QiushiTopicFragment;
import qsbk.app.qarticle.topic.QiushiTopicTabFragment;
import qsbk.app.qarticle.video.VideoFragment;
import qsbk.app.qycircle.audiotreehole.list.AudioTreeHoleCircleFragment;
import qsbk.app.qycircle.follow.FollowCircleFragment;
import qsbk.app.qycircle.nearby.NearbyCircleFragment;
import qsbk.app.qycircle.topic.CircleTopicsFragment;

/**
 * The static helpers need no instance; subclasses implement the seven abstract sink methods: four
 * onEvent overloads, two onPageAddtion overloads and onUser.
 */
public abstract class Statistic {
    public static final String AD_TYPE_58 = "58";
    /**
     * Event ids, passed as eventId to onEvent; GrowingIoStaticstic uses the id as the GrowingIO
     * track key.
     */
    public static final String EVENT_ID_LIST_CONTENT_REFRESH = "contentRefresh";
    public static final String EVENT_ID_ARTICLE_SHOW = "articleShow";
    public static final String EVENT_ID_ARTICLE_CLICK = "articleClick";
    public static final String EVENT_ID_COMMENT_ENTER_SHOW = "commentEnterShow";
    public static final String EVENT_ID_COMMENT_ENTER_CLICK = "commentEnterClick";
    public static final String EVENT_ID_GO_LIVE = "liveOpen";

    /**
     * Placeholder used when an object is null or a name is empty. GrowingIoStaticstic also puts it
     * in place of empty map values before tracking.
     */
    public static final String UNKNOW = "unknow";
    public static final String ME = "me";

    /*文章列表分类*/
    public static final String ARTICLE_SHOW_MODE_FOLLOW = "follow";
    /**
     * The ARTICLE_SHOW_MODE_* values are what getReportArticleType returns for the matching list
     * fragments. Some share a value with other constants: the video mode and VIDEO are both
     * "video", and the user-home mode and MODE_USER_HOME are both "user_home".
     */
    public static final String ARTICLE_SHOW_MODE_SUGGEST = "suggest";
    public static final String ARTICLE_SHOW_MODE_DAY = "day";
    public static final String ARTICLE_SHOW_MODE_FULLTEXT = "fulltext";
    public static final String ARTICLE_SHOW_MODE_IMAGESHOT = "imageshot";
    public static final String ARTICLE_SHOW_MODE_VIDEO = "video";
    public static final String ARTICLE_SHOW_MODE_QIUSHI_TOPIC = "qiushi_topic";
    public static final String ARTICLE_SHOW_MODE_HISTORY = "history";
    public static final String ARTICLE_SHOW_MODE_USER_HOME = "user_home";
    public static final String ARTICLE_SHOW_MODE_TOPIC_DETAIL = "topic_detail";
    //搜索结果页
    public static final String ARTICLE_SHOW_MODE_SEARCH_RESULT = "search_result";

    /**
     * 文本内容格式
     */
    public static final String WORD = "word";
    /**
     * 图片内容格式
     */
    public static final String PIC = "pic";
    /**
     * gif图片内容格式
     */
    public static final String GIF = "gif";
    /**
     * 视频内容格式
     */
    public static final String VIDEO = "video";

    /**
     * 多图内容格式
     */
    private static final String MULTI = "multi";

    /**
     * 首页历史 话题 圈子话题
     */
    public static final String CIRCLE_TOPIC = "qbf_topic";
    /**
     * The CIRCLE_* nearby, follow, topic and shudong values are the results of getCircleBrowseType
     * and getAdBrowseType.
     */
    public static final String CIRCLE_SHUDONG = "qbf_shudong";
    public static final String CIRCLE_QBF_TOPIC_DETAIL = "qbf_topic_detail";
    public static final String CIRCLE_NEARBY = "qbf_nearby";
    public static final String CIRCLE_FOLLOW = "qbf_follow";
    /*qbf 圈子头像*/
    public static final String CIRCLE_QBF_IMAGE = "qbf_image";
    /*qbf 圈子详情*/
    public static final String CIRCLE_QBF_DETAIL = "qbf_detail";
    /*qbf 我在圈子个人主页*/
    public static final String CIRCLE_QBF_USER_HOME = "qbf_user_home";
    /*qbf 正在热聊*/
    public static final String CIRCLE_QBF_IMMERSIVE = "qbf_immersive";
    /**
     * 其他内容格式
     */
    public static final String QB_COMMENT_IMAGE = "comment_image";

    /**
     * Screenshot event ids; getScreenShotParams builds the parameters for them.
     */
    public static final String EVENT_ID_SCREEN_SHOT = "screenShot";
    public static final String EVENT_ID_SCREEN_SHOT_SHARE = "screenShotShare";


    /**
     * MODE_* values serve as browseType strings. MODE_LIST and MODE_IMMERSIVE_ACTIONBAR are fixed
     * in by the two comment-enter wrappers.
     */
    public static final String MODE_LIST = "list";
    public static final String MODE_DETAIL = "detail";

    public static final String MODE_USER_HOME = "user_home";

    public static final String MODE_NOTIFICATION = "notification";

    public static final String MODE_IMMERSIVE = "immersive";
    public static final String MODE_IMMERSIVE_FLOAT = "immersive_float";
    public static final String MODE_IMMERSIVE_ACTIONBAR = "immersive_actionbar";

    public static final String MODE_DYNAMIC_DETAIL = "dynamic_detail";
    public static final String MODE_IMAGE = "image";
    public static final String MODE_IMAGE_FLOAT = "image_float";
    public static final String MODE_OTHER = "other";

    /**
     * Read only by getStatisticType(Article), where an article format of "image" is reported as
     * PIC.
     */
    private static final String IMAGE = "image";

    public static final String QB_IM_IMAGE = "im_image";

    /**
     * Comment keys go in first, then article keys, then passiveUserId_var is written last. The
     * last write replaces the article author's id with the comment author's id, or with UNKNOW
     * when comment is null. So an article without a comment ends with "unknow" here. A non-null
     * comment must have a non-null user.
     */
    @NonNull
    public static HashMap<String, String> getStatisticParams(Comment comment, Article article, String browseType) {
        HashMap<String, String> values = new HashMap<>();
        if (comment != null) {
            values.putAll(getCommentStatistic(comment));
        }
        if (article != null) {
            values.putAll(getStatisticParams(article, browseType));
        }
        values.put("passiveUserId_var", comment != null ? comment.user.userId : UNKNOW);
        return values;
    }

    /**
     * Same merge as above, but passiveUserId_var is the caller's value, stored even if null.
     */
    @NonNull
    public static HashMap<String, String> getCommentCreateStatistic(Comment comment, Article article, String browseType, String passiveUserId) {
        HashMap<String, String> values = new HashMap<>();
        if (comment != null) {
            values.putAll(getCommentStatistic(comment));
        }
        if (article != null) {
            values.putAll(getStatisticParams(article, browseType));
        }
        values.put("passiveUserId_var", passiveUserId);
        return values;
    }

    /**
     * A null comment yields "unknow" for both commentId_var and commentType_var.
     */
    @NonNull
    public static HashMap<String, String> getCommentStatistic(Comment comment) {
        HashMap<String, String> values = new HashMap<>();
        values.put("commentId_var", comment != null ? comment.id : UNKNOW);
        values.put("commentType_var", comment != null ? getStatisticType(comment) : UNKNOW);
        return values;
    }

    /**
     * The article keys are added only for a non-null article, but browseType_var is added either
     * way. A non-null article must have a non-null user, since its id becomes passiveUserId_var.
     * topicType_var falls back to "unknow" unless hasQiushiTopic is true.
     */
    @NonNull
    public static HashMap<String, String> getStatisticParams(Article article, String browseType) {
        HashMap<String, String> values = new HashMap<>();
        if (article != null) {
            values.put("topicType_var", article.hasQiushiTopic() ? article.qiushiTopic.content : "unknow");
            values.put("mediaFormat_var", getStatisticType(article));
            values.put("articleId_var", article.id);
        }
        values.put("browseType_var", browseType);
        values.put("passiveUserId_var", article != null ? article.user.userId : UNKNOW);
        return values;
    }

    /**
     * Same three article keys as getStatisticParams, without browseType_var or passiveUserId_var.
     * A null article gives an empty map.
     */
    public static HashMap<String, String> getPublishParams(Article article) {
        HashMap<String, String> values = new HashMap<>();
        if (article != null) {
            values.put("topicType_var", article.hasQiushiTopic() ? article.qiushiTopic.content : "unknow");
            values.put("mediaFormat_var", getStatisticType(article));
            values.put("articleId_var", article.id);
        }
        return values;
    }

    /**
     * Starts from the full article map, so browse type and passive user are included, then adds
     * the channel.
     */
    @NonNull
    public static HashMap<String, String> getShareParams(Article article, String browseType, String shareChannel) {
        HashMap<String, String> values = getStatisticParams(article, browseType);
        values.put("shareChannel_var", shareChannel);
        return values;
    }

    /**
     * browseType_var is always added, even when null; shareChannel_var is left out when the
     * channel is null or empty.
     */
    @NonNull
    public static HashMap<String, String> getScreenShotParams(String browseType, String shareChannel) {
        HashMap<String, String> values = new HashMap<>();
        values.put("browseType_var", browseType);
        if (!TextUtils.isEmpty(shareChannel)) {
            values.put("shareChannel_var", shareChannel);
        }
        return values;
    }

    /**
     * Fixes browseType to "list".
     */
    @NonNull
    public static HashMap<String, String> getCommentEnterInListParams(String article) {
        return getCommentEnterParams(article, Statistic.MODE_LIST);
    }

    /**
     * Fixes browseType to "immersive_actionbar".
     */
    @NonNull
    public static HashMap<String, String> getCommentEnterInImmersiveParams(String article) {
        return getCommentEnterParams(article, Statistic.MODE_IMMERSIVE_ACTIONBAR);
    }

    /**
     * Each key is added only when its value is non-empty, so two empty arguments give an empty
     * map.
     */
    @NonNull
    public static HashMap<String, String> getCommentEnterParams(String article, String browseType) {
        HashMap<String, String> values = new HashMap<>();
        if (!TextUtils.isEmpty(browseType)) {
            values.put("browseType_var", browseType);
        }
        if (!TextUtils.isEmpty(article)) {
            values.put("article_var", article);
        }
        return values;
    }

    /**
     * An empty articleId returns an empty map, so position and channel are dropped too. The
     * position is turned into text by concatenation, e.g. 2 becomes "2".
     */
    @NonNull
    public static HashMap<String, String> getShareSingleImageSucceedParams(String articleId, int imagePosition, String shareChannel) {
        HashMap<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(articleId)) return values;
        values.put("articleId_var", articleId);
        values.put("articlePos_var", imagePosition + "");
        values.put("shareChannel_var", shareChannel);
        return values;
    }

    /**
     * Each duration is divided by 1000f before being turned into text, e.g. 15300 becomes "15.3".
     * articleType is stored under browseType_var. An empty articleId returns an empty map.
     */
    @NonNull
    public static HashMap<String, String> getVideoPlayDurationParams(String articleId, String articleType, long totalDuration, long effectiveDuration, long endTime) {
        HashMap<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(articleId)) return values;
        values.put("articleId_var", articleId);
        values.put("browseType_var", articleType);
        values.put("videoLen_var", (totalDuration / 1000f) + "");
        values.put("videoDur_var", (effectiveDuration / 1000f) + "");
        values.put("videoEnd_var", (endTime / 1000f) + "");
        return values;
    }
    /**
     * Same empty-id guard and keys as the duration params, without the timing values.
     */
    @NonNull
    public static HashMap<String, String> getVideoPlayCountParams(String articleId, String articleType) {
        HashMap<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(articleId)) return values;
        values.put("articleId_var", articleId);
        values.put("browseType_var", articleType);
        return values;
    }

    /**
     * With an image the result is GIF or PIC depending on isGif; without one it is WORD.
     */
    public static String getStatisticType(Comment comment) {
        return comment.hasImage() ? comment.isGif() ? GIF : PIC : WORD;
    }

    /**
     * The constants sit on the left of equals, so a null format does not throw and falls through
     * to WORD, like any unlisted format. Both "pic" and "image" map to PIC; "multi" is returned as
     * MULTI even though that constant is private.
     */
    public static String getStatisticType(Article article) {
        if (WORD.equals(article.format)) {
            return WORD;
        } else if (PIC.equals(article.format)) {
            return PIC;
        } else if (IMAGE.equals(article.format)) {
            return PIC;
        } else if (VIDEO.equals(article.format)) {
            return VIDEO;
        } else if (MULTI.equals(article.format)) {
            return MULTI;
        } else if (GIF.equals(article.format)) {
            return GIF;
        } else return WORD;
    }


    /**
     * The four overloads carry no payload, a single value, one key/value pair, or a whole map.
     */
    public abstract void onEvent(Context context, String eventId);

    public abstract void onEvent(Context context, String eventId, String value);

    public abstract void onEvent(Context context, String eventId, String key, String value);

    public abstract void onEvent(Context context, String eventId, Map<String, String> values);

    /**
     * Each of the three keys is added only when its source string is non-empty; statisticTag
     * becomes pushId_var.
     */
    public static HashMap<String, String> getPushParams(String statisticTag, String title, String content) {
        HashMap<String, String> values = new HashMap<>();
        if (!TextUtils.isEmpty(title)) {
            values.put("pushTitle_var", title);
        }
        if (!TextUtils.isEmpty(content)) {
            values.put("pushContent_var", content);
        }
        if (!TextUtils.isEmpty(statisticTag)) {
            values.put("pushId_var", statisticTag);
        }
        return values;
    }

    /**
     * qbPushMessage must be non-null; its description is stored as pushContent_var.
     */
    public static HashMap<String, String> getPushParams(QBPushMessage qbPushMessage) {
        return getPushParams(qbPushMessage.getStatisticTag(), qbPushMessage.getTitle(), qbPushMessage.getDescription());
    }

    /**
     * These keys have no _var suffix, and null arguments are stored as null. When the map goes
     * through GrowingIoStaticstic, a null or empty value is sent as "unknow".
     */
    public static HashMap<String, String> getContentRefreshParams(String source, String refreshType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("listName", source);
        params.put("refreshType", refreshType);
        return params;
    }

    /**
     * topicId_var is "0" and topicType_var is "unknow" when qiushiTopic is null. These checks test
     * qiushiTopic for null directly, while the other article helpers call hasQiushiTopic. The
     * three optional extras are added only when non-empty; browseType_var is added
     * unconditionally.
     */
    public static HashMap<String, String> getArticleShowParams(Article article, String browseType, String detailType, String playState, String audioState) {
        HashMap<String, String> params = new HashMap<>();
        if (article != null) {
            params.put("mediaFormat_var", Statistic.getStatisticType(article));
            params.put("passiveUserId_var", article.user.userId);
            params.put("topicId_var", article.qiushiTopic == null ? "0" : article.qiushiTopic.id + "");
            params.put("topicType_var", article.qiushiTopic == null ? "unknow" : article.qiushiTopic.content);
            params.put("articleId_var", article.id);
        }
        params.put("browseType_var", browseType);
        if (!TextUtils.isEmpty(detailType))
            params.put("articleShowExtra", detailType);
        if (!TextUtils.isEmpty(playState))
            params.put("autoPlay", playState);
        if (!TextUtils.isEmpty(audioState))
            params.put("autoAudio", audioState);
        return params;
    }

    /**
     * Matches against the simple names of fragment classes, so callers pass getSimpleName(), e.g.
     * "HotTextFragment" gives "fulltext". An empty name gives UNKNOW; an unmatched name is
     * returned unchanged, so the raw class name ends up in the report.
     */
    public static String getReportArticleType(String fragmentClassName) {
        if (TextUtils.isEmpty(fragmentClassName)) return UNKNOW;
        if (TextUtils.equals(fragmentClassName, FollowFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_FOLLOW;
        else if (TextUtils.equals(fragmentClassName, SubscribeFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_SUGGEST;
        else if (TextUtils.equals(fragmentClassName, VideoFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_VIDEO;
        else if (TextUtils.equals(fragmentClassName, HotTextFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_FULLTEXT;
        else if (TextUtils.equals(fragmentClassName, HotImageFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_IMAGESHOT;
        else if (TextUtils.equals(fragmentClassName, EssenceFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_DAY;
        else if (TextUtils.equals(fragmentClassName, QiushiTopicTabFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_QIUSHI_TOPIC;
        else if (TextUtils.equals(fragmentClassName, AcrossFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_HISTORY;
        else if (TextUtils.equals(fragmentClassName, OthersQiuShiFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_USER_HOME;
        else if (TextUtils.equals(fragmentClassName, SearchResultFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_SEARCH_RESULT;
        else if (TextUtils.equals(fragmentClassName, QiushiTopicFragment.class.getSimpleName()))
            return ARTICLE_SHOW_MODE_TOPIC_DETAIL;
        else
            return fragmentClassName;
    }

    /**
     * Unlike getReportArticleType, an unmatched name gives "other" rather than the input; an empty
     * one gives UNKNOW.
     */
    public static String getCircleBrowseType(String browseType) {
        if (TextUtils.isEmpty(browseType)) return UNKNOW;
        if (TextUtils.equals(browseType, NearbyCircleFragment.class.getSimpleName()))
            return CIRCLE_NEARBY;
        else if (TextUtils.equals(browseType, FollowCircleFragment.class.getSimpleName()))
            return CIRCLE_FOLLOW;
        else if (TextUtils.equals(browseType, CircleTopicsFragment.class.getSimpleName()))
            return CIRCLE_TOPIC;
        else if (TextUtils.equals(browseType, AudioTreeHoleCircleFragment.class.getSimpleName()))
            return CIRCLE_SHUDONG;
        else
            return "other";
    }

    /**
     * Same four circle mappings as getCircleBrowseType, plus MyProfileFragment mapped to ME;
     * anything else gives "other".
     */
    public static String getAdBrowseType(String pageName) {
        if (TextUtils.isEmpty(pageName)) return UNKNOW;
        if (TextUtils.equals(pageName, NearbyCircleFragment.class.getSimpleName())) {
            return CIRCLE_NEARBY;
        } else if (TextUtils.equals(pageName, FollowCircleFragment.class.getSimpleName())) {
            return CIRCLE_FOLLOW;
        } else if (TextUtils.equals(pageName, CircleTopicsFragment.class.getSimpleName())) {
            return CIRCLE_TOPIC;
        } else if (TextUtils.equals(pageName, AudioTreeHoleCircleFragment.class.getSimpleName())) {
            return CIRCLE_SHUDONG;
        } else if (TextUtils.equals(pageName, MyProfileFragment.class.getSimpleName())) {
            return ME;
        } else {
            return "other";
        }
    }

    /**
     * Sets a page variable on a fragment; the Activity overload below does the same for an
     * activity, and onUser records the signed-in user's profile.
     */
    public abstract void onPageAddtion(Fragment fragment, String key, String value);

    public abstract void onPageAddtion(Activity activity, String key, String value);

    public abstract void onUser(Context context, UserInfo user);

    /**
     * Sets three page variables with _pvar keys through the abstract three-argument method, so in
     * DefaultStatistic each one reaches every registered sink. The article must be non-null.
     */
    public void onPageAddtion(Activity activity, Article article) {
        onPageAddtion(activity, "articleId_pvar", article.id);
        onPageAddtion(activity, "topicType_pvar", article.hasQiushiTopic() ? article.qiushiTopic.content : UNKNOW);
        onPageAddtion(activity, "mediaFormat_pvar", Statistic.getStatisticType(article));
    }

    /**
     * Fragment counterpart of the method above, with the same keys and the same non-null
     * requirement.
     */
    public void onPageAddtion(Fragment fragment, Article article) {
        onPageAddtion(fragment, "articleId_pvar", article.id);
        onPageAddtion(fragment, "topicType_pvar", article.hasQiushiTopic() ? article.qiushiTopic.content : UNKNOW);
        onPageAddtion(fragment, "mediaFormat_pvar", Statistic.getStatisticType(article));
    }

    /**
     * A sink that holds other sinks and relays every call to each one, walking the list from the
     * last index down. The sink added last is therefore called first.
     */
    static class ForwardListener extends Statistic {
        /**
         * Duplicates are allowed, so a sink added twice is called twice; removeStatistic drops
         * only the first matching entry.
         */
        List<Statistic> statistics = new ArrayList<>();

        public void addStatistic(Statistic statistic) {
            statistics.add(statistic);
        }

        public void removeStatistic(Statistic statistic) {
            statistics.remove(statistic);
        }

        /**
         * The forwarding methods below all share this loop; each passes its arguments unchanged.
         */
        @Override
        public void onEvent(Context context, String key) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onEvent(context, key);
                }
            }
        }

        @Override
        public void onEvent(Context context, String key, String value) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onEvent(context, key, value);
                }
            }
        }

        @Override
        public void onEvent(Context context, String key, String attr, String value) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onEvent(context, key, attr, value);
                }
            }
        }

        @Override
        public void onEvent(Context context, String key, Map<String, String> values) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onEvent(context, key, values);
                }
            }
        }

        @Override
        public void onUser(Context context, UserInfo user) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onUser(context, user);
                }
            }
        }

        @Override
        public void onPageAddtion(Activity activity, String key, String value) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onPageAddtion(activity, key, value);
                }
            }
        }

        @Override
        public void onPageAddtion(Fragment fragment, String key, String value) {
            if (statistics != null) {
                for (int index = statistics.size() - 1; index >= 0; index--) {
                    statistics.get(index).onPageAddtion(fragment, key, value);
                }
            }
        }
    }


    /**
     * Every sink method goes to its own ForwardListener. The field has package access, so code in
     * this package can add or remove sinks beside the GrowingIO one.
     */
    static class DefaultStatistic extends Statistic {

        ForwardListener forwardListener = new ForwardListener();

        public DefaultStatistic() {
            // Registers the single default sink; without it, events reaching getInstance() go
            // nowhere.
            forwardListener.addStatistic(new GrowingIoStaticstic());
        }

        @Override
        public void onEvent(Context context, String key) {
            forwardListener.onEvent(context, key);
        }

        @Override
        public void onEvent(Context context, String key, String value) {
            forwardListener.onEvent(context, key, value);
        }

        @Override
        public void onEvent(Context context, String key, String attr, String value) {
            forwardListener.onEvent(context, key, attr, value);
        }

        @Override
        public void onEvent(Context context, String key, Map<String, String> values) {
            forwardListener.onEvent(context, key, values);
        }

        @Override
        public void onUser(Context context, UserInfo user) {
            forwardListener.onUser(context, user);
        }

        @Override
        public void onPageAddtion(Activity activity, String key, String value) {
            forwardListener.onPageAddtion(activity, key, value);
        }

        @Override
        public void onPageAddtion(Fragment fragment, String key, String value) {
            forwardListener.onPageAddtion(fragment, key, value);
        }
    }

    /**
     * Each method wraps its GrowingIO call in try/catch and only prints the stack trace, so a
     * failure in GrowingIO or JSON building does not reach the caller.
     */
    static class GrowingIoStaticstic extends Statistic {

        @Override
        public void onEvent(Context context, String key) {
            try {
                GrowingIO.getInstance().track(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The single value is sent under the fixed attribute name "value".
         */
        @Override
        public void onEvent(Context context, String key, String value) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("value", value);
                GrowingIO.getInstance().track(key, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The caller's attr becomes the only JSON key.
         */
        @Override
        public void onEvent(Context context, String key, String attr, String value) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(attr, value);
                GrowingIO.getInstance().track(key, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null or empty map still tracks the event, with an empty JSON object. A null or empty
         * value is replaced, e.g. {"browseType_var": ""} is sent as {"browseType_var": "unknow"}.
         */
        @Override
        public void onEvent(Context context, String key, Map<String, String> values) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (values != null && values.size() > 0) {
                    for (String k : values.keySet()) {
                        String v = values.get(k);
                        if (TextUtils.isEmpty(v)) {
                            v = UNKNOW;
                        }
                        jsonObject.put(k, v);
                    }
                }
                GrowingIO.getInstance().track(key, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null user is ignored. All the calls share one try, so an exception part way leaves the
         * earlier variables set and skips the rest.
         */
        @Override
        public void onUser(Context context, UserInfo user) {
            if (user != null) {
                try {
                    GrowingIO.getInstance().setUserId(user.userId);
                    //nickName_ppl 昵称(string) 性别(string)地域(string)年龄(integer)糗龄(string)婚恋状态(string)星座(string)职业(string)家乡(string)
                    GrowingIO.getInstance().setPeopleVariable("nickName_ppl", user.userName);
                    // Registration time is sent only when positive, formatted by
                    // DateUtil.getYYYYMMdd.
                    long createTime = user.getCreateTimeMillis();
                    if (createTime > 0) {
                        GrowingIO.getInstance().setPeopleVariable("regTime_ppl", DateUtil.getYYYYMMdd(createTime));
                    }
                    // The remaining profile fields are sent only when both age and qiubaiAge are
                    // positive; otherwise only id, nickname and registration time are set.
                    if (user.age > 0 && user.qiubaiAge > 0) {
                        // An empty haunt is sent as "unknow"; the other fields are passed as they
                        // are.
                        GrowingIO.getInstance().setPeopleVariable("location_ppl", TextUtils.isEmpty(user.haunt) ? "unknow" : user.haunt);
                        GrowingIO.getInstance().setPeopleVariable("age_ppl", user.age + "");
                        GrowingIO.getInstance().setPeopleVariable("qiuAge_ppl", user.getQiubaiAgeMonth());
                        GrowingIO.getInstance().setPeopleVariable("marriageStatus_ppl", user.getEmotionDesc());
                        GrowingIO.getInstance().setPeopleVariable("constellation_ppl", user.astrology);
                        GrowingIO.getInstance().setPeopleVariable("occupation_ppl", user.job);
                        GrowingIO.getInstance().setPeopleVariable("homeTown_ppl", user.hometown);
                        GrowingIO.getInstance().setPeopleVariable("gender_ppl", user.getGenderString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageAddtion(Activity activity, String key, String value) {
            // Attaches the variable to the given activity's page.
            try {
                GrowingIO.getInstance().setPageVariable(activity, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageAddtion(Fragment fragment, String key, String value) {
            // Attaches the variable to the given fragment's page.
            try {
                GrowingIO.getInstance().setPageVariable(fragment, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the first getInstance call.
     */
    private static Statistic instance = null;

    /**
     * Double-checked creation: the first caller builds a DefaultStatistic under the class lock,
     * and later calls return that same object.
     */
    public static Statistic getInstance() {
        if (instance == null) {
            synchronized (Statistic.class) {
                if (instance == null) {
                    instance = new DefaultStatistic();
                }
            }
        }
        return instance;
    }

    /**
     * "text" becomes "fulltext" and "subscribe" becomes "suggest". Null or empty gives "unknow",
     * and any other name is returned unchanged. TextUtils.equals accepts null, so the two
     * comparisons run safely before the empty check.
     */
    public static String getTransName(String channelName) {
        if (TextUtils.equals(channelName, "text")) {
            return "fulltext";
        } else if (TextUtils.equals(channelName, "subscribe")) {
            return "suggest";
        } else if (TextUtils.isEmpty(channelName)) {
            return "unknow";
        } else {
            return channelName;
        }
    }

}
