/*
 * Holds the app's server endpoints as format strings, each built by putting a path after one of
 * four hosts imported from UrlConstants (API, live, pay, static), plus a few mutable flags and the
 * content domain. Most patterns carry %s slots that callers fill, in path order, with
 * String.format before sending a request. initDomainFromJson copies the hosts found in a JSON
 * config block into UrlConstants and updates CONTENT_DOMAINS, and saveDomainConfig writes the
 * current hosts to a private SharedPreferences file. Every final URL here gets its value when
 * Constants is initialized, so a host changed through the UrlConstants setters after that point
 * does not alter these strings.
 */
package qsbk.app;

import static qsbk.app.core.net.UrlConstants.API_DOMAIN;
import static qsbk.app.core.net.UrlConstants.LIVE_DOMAIN;
import static qsbk.app.core.net.UrlConstants.PAY_DOMAIN;
import static qsbk.app.core.net.UrlConstants.STATIC_DOMAIN;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.core.net.UrlConstants;

/**
 * All members are static and read through the class name; a pattern with N %s slots needs N
 * arguments in the order the slots appear.
 */
public class Constants {

    /**
     * Starts as the build's version name, but it is a plain mutable static, so readers see any
     * value assigned later rather than BuildConfig.VERSION_NAME.
     */
    public static String localVersionName = BuildConfig.VERSION_NAME;
    /**
     * Non-final, so it is not inlined at compile time: every read sees the current value, false
     * until some code sets it.
     */
    public static boolean isTestMode = false;

    public static final String AGREEMENT = API_DOMAIN + "/static/agreement.html";
    public static final String PRIVACY = API_DOMAIN + "/static/privacy.html";
    public static final String AGREE_PRIVACY = API_DOMAIN + "/user/privacy/agree";
    public static final String CONFIG = API_DOMAIN + "/config";
    public static final String SPLASH_AD = API_DOMAIN + "/splash/ads";

    /** 1 blocks in-app purchases. */
    public static int APP_FLAG = 0;

    public static final String TOP_LEVEL_DOMAIN = "host.example";
    public static final String QIUBAI_DOMAINS = "qiubai";
    /**
     * Unlike its neighbours this one is mutable: it starts as QIUBAI_DOMAINS, initDomainFromJson
     * replaces it with the config's "content" entry, and saveDomainConfig stores whatever it holds
     * at that moment.
     */
    public static String CONTENT_DOMAINS = QIUBAI_DOMAINS;

    /** Intent extra: the screen was opened to start a new chat. */
    public static final String START_A_CONVERSATION = "start_a_conversation";
    /**
     * Intent action names; the sending and the receiving side must use exactly these strings for
     * the intent to match.
     */
    public static final String ACTION_LAISEE_PAY_DONE = "qsbk.app.action.LAISEE_PAY_DONE";
    public static final String ACTION_UNIVERSAL_PAY_DONE = "qsbk.app.action.UNIVERSAL_PAY_DONE";

    public static final String DEFAULT_ICON_URL = STATIC_DOMAIN + "/images/icon.png";
    /**
     * Four slots, all required: String.format with fewer arguments throws
     * MissingFormatArgumentException, while extra arguments are ignored.
     */
    public static final String ARATAR_URL = STATIC_DOMAIN + "/avatar/%s/%s/%s/%s";
    public static final String CONTENT_IMAGE_URL = STATIC_DOMAIN + "/article/image/%s/%s/%s/%s";
    public static final String QIUBAI_RULE = STATIC_DOMAIN + "/static/rule.html";
    public static final String QIUBAI_CONVENTION = STATIC_DOMAIN + "/static/convention.html";
    public static final String CIRCLE_SCORE_LEVEL = STATIC_DOMAIN + "/static/circle/level.html";
    /**
     * The uid, reporter and token go into the query string as given, since String.format does no
     * URL encoding; a value holding '&' or a space must be encoded by the caller first.
     */
    public static final String WEB_USER_REPORT = STATIC_DOMAIN + "/static/report.html?uid=%s&reporter=%s&token=%s";
    public static final String QIUSHI_SHARE_WEIBO_URL = STATIC_DOMAIN + "/share/article/%s";
    public static final String CIRCLE_ARTICLE_TOUCH = STATIC_DOMAIN + "/share/circle/article?id=%s";
    public static final String CIRCLE_TOPIC_TOUCH = STATIC_DOMAIN + "/share/circle/topic?id=%s";

    public static final String PUSH_DOMAINS = API_DOMAIN + "/push/domains";
    public static final String LOGIN = API_DOMAIN + "/user/login";
    public static final String PHONE_LOGIN = API_DOMAIN + "/user/login/mobile";
    public static final String BIND_PHONE = API_DOMAIN + "/user/phone/bind";
    public static final String LOGOUT = API_DOMAIN + "/user/logout";
    public static final String THIRDPARTY_LOGIN = API_DOMAIN + "/user/login/thirdparty";
    public static final String GET_CODE = API_DOMAIN + "/user/code/get";
    public static final String VERIFY_CODE = API_DOMAIN + "/user/code/verify";
    public static final String RESET_PWD = API_DOMAIN + "/user/password/reset";
    public static final String USER_APPEAL = API_DOMAIN + "/user/appeal";
    /**
     * A single %s before a fixed suffix takes the user id: String.format(URL_USER_INFO, 42) gives
     * API_DOMAIN + "/user/42/info/update"; %s accepts numbers through String.valueOf.
     */
    public static final String URL_USER_INFO = API_DOMAIN + "/user/%s/info/update";
    public static final String URL_GET_TOKEN = API_DOMAIN + "/user/%s/cover/token";
    public static final String URL_QINIU_KEY = API_DOMAIN + "/user/%s/cover/key";
    public static final String REMARK_LIST = API_DOMAIN + "/user/remarks";
    public static final String REMARK_SET = API_DOMAIN + "/user/remark/set";
    public static final String PERSONA_CHANGE_BG = API_DOMAIN + "/user/cover/change";
    public static final String PERSONAL_STATISTICS_URL = API_DOMAIN + "/user/%s/statistics";
    public static final String USER_SETTINGS = API_DOMAIN + "/user/settings";
    public static final String USER_SETTINGS_UPDATE = API_DOMAIN + "/user/settings/update";
    public static final String USER_MEDALS = API_DOMAIN + "/user/%s/medals";
    public static final String PERSONAL_PROFILE_STATISTICS = API_DOMAIN + "/user/%s/profile/statistics";
    public static final String PERSONAL_LIVE = API_DOMAIN + "/user/%s/live";
    public static final String PERSONAL_QIUSHI_TOPICS = API_DOMAIN + "/user/%s/topics";
    public static final String PERSONAL_GROUPS = API_DOMAIN + "/user/%s/groups";
    public static final String PERSONAL_CIRCLE_TOPICS = API_DOMAIN + "/user/%s/circle/topics";
    /**
     * Three slots in the order user id, latitude, longitude; a double is printed through
     * String.valueOf, so 39.9 stays "39.9" with no rounding.
     */
    public static final String PERSONAL_DYNAMIC = API_DOMAIN + "/user/%s/dynamic?latitude=%s&longitude=%s";
    public static final String TOTAL_VISTOR_URL = API_DOMAIN + "/user/visitors/total";
    public static final String REFRESH_HISTORY_URL = API_DOMAIN + "/user/history/refresh";
    public static final String BANNER_MY_PROFILE = API_DOMAIN + "/banner/profile";
    public static final String BLACK_HOUSE = API_DOMAIN + "/blackhouse/list";
    public static final String MY_BLACK_HOUSE = API_DOMAIN + "/blackhouse/mine";
    public static final String BLACK_HOUSE_BANNER = API_DOMAIN + "/banner/blackhouse";
    public static final String OFFICIAL_INFO = API_DOMAIN + "/official/%s/info?uid=%s";
    public static final String OFFICIAL_SUBSCRIBE = API_DOMAIN + "/official/subscribe";
    public static final String OFFICIAL_SUBSCRIBE_LIST = API_DOMAIN + "/official/subscribe/list?uid=%s";

    public static final String REL_FOLLOW = API_DOMAIN + "/user/%s/follow";
    public static final String REL_UNFOLLOW = API_DOMAIN + "/user/%s/unfollow";
    public static final String REL_MY_FOLLOW = API_DOMAIN + "/user/%s/follows";
    public static final String REL_MY_FANS = API_DOMAIN + "/user/%s/fans";
    /**
     * The user id comes first and the page second, the same order as BLACKLIST_LIST.
     */
    public static final String REL_GET_FRIENDS = API_DOMAIN + "/user/%s/friends?page=%s";
    public static final String BLACKLIST_LIST = API_DOMAIN + "/user/%s/blacklist?page=%s";
    public static final String REL_MOVEOFF_BLACKLIST = API_DOMAIN + "/user/%s/blacklist/remove";
    public static final String REL_ADD_BLACKLIST = API_DOMAIN + "/user/%s/blacklist/add";
    public static final String REL_REMOVE_FAN = API_DOMAIN + "/user/%s/fans/remove";
    public static final String URL_SEARCH_QIUYOU_REL = API_DOMAIN + "/user/search";

    /**
     * This pattern has no slot: it ends in a slash so the article id is appended by concatenation,
     * e.g. ARTICLE_DETAIL + 123, not passed to String.format.
     */
    public static final String ARTICLE_DETAIL = API_DOMAIN + "/article/";
    public static final String ARTICLE_SHARE = API_DOMAIN + "/article/share";
    public static final String SHARE_URL = API_DOMAIN + "/article/%s/share";
    public static final String ARTICLE_REPORT = API_DOMAIN + "/article/%s/report";
    public static final String READ_ARTICLES = API_DOMAIN + "/article/read";
    public static final String READ_CIRCLE_ARTICLES = API_DOMAIN + "/circle/article/read";
    public static final String AD_MEDAL_REPORT = API_DOMAIN + "/medal/ad/click";
    public static final String SUBSCRIBE_REPORT = API_DOMAIN + "/subscribe/click";
    public static final String ARTICLE_UNLIKE = API_DOMAIN + "/article/%s/unlike";
    public static final String ANONYMOUS_CREATE = API_DOMAIN + "/article/%s/anonymous";
    public static final String DELETE_CREATE = API_DOMAIN + "/article/%s/delete";
    public static final String FORBID_CREATE = API_DOMAIN + "/article/%s/forbid";
    public static final String FAKE_ARTICLE = API_DOMAIN + "/article/%s/fake";
    public static final String COLLECT = API_DOMAIN + "/article/%s/collect";
    public static final String DELETE_COLLECT = API_DOMAIN + "/article/%s/collect/delete";
    public static final String MY_COLLECTIONS = API_DOMAIN + "/user/collections";
    /**
     * The user id comes first, then the order value for the query string.
     */
    public static final String ONES_ARTICLES = API_DOMAIN + "/user/%s/articles?order=%s";
    public static final String SEARCH = API_DOMAIN + "/article/search";
    public static final String VIDEO = API_DOMAIN + "/article/list/video";
    public static final String SUGGEST = API_DOMAIN + "/article/list/suggest";
    public static final String HOT_TEXT = API_DOMAIN + "/article/list/text";
    public static final String HOT_IMAGE = API_DOMAIN + "/article/list/image";
    public static final String ESSENCE = API_DOMAIN + "/article/list/day";
    public static final String ACROSS = API_DOMAIN + "/article/list/history";
    public static final String FOLLOW_FEED = API_DOMAIN + "/article/list/follow";
    public static final String QIUSHI_TOPIC_LIST = API_DOMAIN + "/topic/list";
    public static final String QIUSHI_TOPIC_INFO = API_DOMAIN + "/topic/%s";
    public static final String ARTICLES_BY_IDS = API_DOMAIN + "/article/list/ids?ids=%s";
    public static final String USER_HIGHLIGHT_ARTICLES = API_DOMAIN + "/user/%s/articles/highlight?type=%s";
    public static final String WITHDRAW_ACCOUNT = API_DOMAIN + "/user/withdraw/account";
    public static final String WITHDRAW = API_DOMAIN + "/user/withdraw";
    /**
     * Page comes first here, then lat and lng, unlike PERSONAL_DYNAMIC where the coordinates
     * follow a user id; arguments in the wrong order still format without error but ask for the
     * wrong data.
     */
    public static final String NEARBY_GROUPS = API_DOMAIN + "/group/nearby?page=%s&lat=%s&lng=%s";
    public static final String NEARBY_USERS = API_DOMAIN + "/user/nearby?page=%s&lat=%s&lng=%s";
    public static final String RANDOM_USER = API_DOMAIN + "/user/random";
    /**
     * Three slots: uid, rank type, page.
     */
    public static final String CHECK_IN_RANK = API_DOMAIN + "/circle/sign/rank?uid=%s&type=%s&page=%s";
    /**
     * Article id, page and count, in that order; the owner and friend variants below take the same
     * three arguments.
     */
    public static final String ARTICLE_COMMENTS = API_DOMAIN + "/article/%s/comments?page=%s&count=%s";
    public static final String ARTICLE_OWNER_COMMENTS = API_DOMAIN + "/article/%s/comments/owner?page=%s&count=%s";
    public static final String ARTICLE_FRIEND_COMMENTS = API_DOMAIN + "/article/%s/comments/friend?page=%s&count=%s";
    public static final String VIDEO_IMMERSION_LIST = API_DOMAIN + "/article/list/immersion";
    public static final String VIDEO_IMMERSION_MY = API_DOMAIN + "/user/%s/videos/mine";
    public static final String VIDEO_IMMERSION_USER = API_DOMAIN + "/user/%s/videos";
    public static final String QIUSHI_CIRCLE_VIDEO_RECOMMEND = API_DOMAIN + "/article/video/recommend?count=%s";
    public static final String QIUSHI_TOPIC_DEFAULT = API_DOMAIN + "/topic/%s/articles";
    public static final String QIUSHI_TOPIC_NEW = API_DOMAIN + "/topic/%s/articles/new";
    public static final String QIUSHI_HOT_COMMENT = API_DOMAIN + "/user/%s/comments/hot";
    public static final String QIUSHI_MAGIC_COMMENT = API_DOMAIN + "/user/%s/comments/magic";
    public static final String ADMIN_QIUSHI_MAGIC_COMMENT_SET = API_DOMAIN + "/admin/comment/magic/set";
    public static final String ADMIN_QIUSHI_MAGIC_COMMENT_CANCEL = API_DOMAIN + "/admin/comment/magic/cancel";
    public static final String ADMIN_QIUSHI_MAGIC_COMMENT_FAKE = API_DOMAIN + "/admin/comment/magic/fake";
    /**
     * Takes the comment id; the circle variant below has the same single slot on the circle path.
     */
    public static final String ADMIN_FORBID_QIUSHI_COMMENT = API_DOMAIN + "/admin/comment/%s/forbid";
    public static final String ADMIN_FORBID_CIRCLE_COMMENT = API_DOMAIN + "/admin/circle/comment/%s/forbid";
    public static final String ADMIN_SUSPENDED = API_DOMAIN + "/admin/user/suspend";

    public static final String COMMENT_CREATE = API_DOMAIN + "/article/%s/comment/create";
    /**
     * Four slots: article id, comment id, page, order; CIRCLE_ARTICLE_COMMENT_DETIAL follows the
     * same order.
     */
    public static final String COMMENT_DETAIL = API_DOMAIN + "/article/%s/comment/%s/replies?page=%s&order=%s";
    /**
     * Slots are type, article id and uid, matching the order of the query names.
     */
    public static final String COMMENT_IMAGE_TOKEN = API_DOMAIN + "/comment/image/token?type=%s&article_id=%s&uid=%s";
    public static final String LIKE_COMMENT = API_DOMAIN + "/article/%s/comment/like";
    public static final String DELETE_MY_COMMENT = API_DOMAIN + "/comment/delete/mine";
    public static final String DELETE_OTHER_COMMENT = API_DOMAIN + "/comment/delete/other";
    public static final String COMMENT_HOT_WROD = API_DOMAIN + "/comment/hotword";
    public static final String COMMENT_RECOMMEND_GIF = API_DOMAIN + "/comment/gif/recommend";

    public static final String QIUSHI_LIKE_NOTICE_FEEDS = API_DOMAIN + "/notice/article/likes";
    public static final String QIUSHI_DELETE_LIKE_NOTICE = API_DOMAIN + "/notice/article/like/%s/delete";
    public static final String QIUSHI_LIKE_USERS = API_DOMAIN + "/notice/article/like/users";
    public static final String QIUSHI_COMMENT_LIKE_USERS = API_DOMAIN + "/notice/comment/like/users";
    public static final String CIRCLE_LIKE_NOTICE_FEEDS = API_DOMAIN + "/notice/circle/likes";
    public static final String CIRCLE_COMMENT_NOTICES = API_DOMAIN + "/notice/circle/comments";
    public static final String CIRCLE_DELETE_NOTICE = API_DOMAIN + "/notice/circle/delete";
    public static final String CIRCLE_LIKE_VOTE_USERS = API_DOMAIN + "/notice/circle/like/users";
    public static final String CIRCLE_PUBLISH = API_DOMAIN + "/circle/article/publish";
    /**
     * Article id, page, lat, lng: four arguments, with the coordinates last.
     */
    public static final String CIRCLE_ARTICLE_INFO = API_DOMAIN + "/circle/article/%s/comments?page=%s&lat=%s&lng=%s";
    public static final String CIRCLE_ARTICLE_COMMENT_DETIAL = API_DOMAIN + "/circle/article/%s/comment/%s/replies?page=%s&order=%s";
    /**
     * Only article id and page, with no count slot, unlike ARTICLE_OWNER_COMMENTS, which takes
     * three.
     */
    public static final String CIRCLE_OWNER_COMMENT = API_DOMAIN + "/circle/article/%s/comments/owner?page=%s";
    public static final String CIRCLE_ADD_COMMENT = API_DOMAIN + "/circle/article/%s/comment/create";
    public static final String CIRCLE_COMMENT_LIKE = API_DOMAIN + "/circle/comment/%s/like";
    public static final String CIRCLE_COMMENT_REPORT = API_DOMAIN + "/circle/comment/%s/report";
    public static final String CIRCLE_ARTICLE_REPORT = API_DOMAIN + "/circle/article/%s/report";
    public static final String CIRCLE_ARTICLE_DELETE = API_DOMAIN + "/circle/article/%s/delete";
    public static final String CIRCLE_ARTICLE_LIKE = API_DOMAIN + "/circle/article/%s/like";
    public static final String CIRCLE_ARTICLE_UNLIKE = API_DOMAIN + "/circle/article/%s/unlike";
    public static final String CIRCLE_ARTICLE_SHARE = API_DOMAIN + "/circle/article/share";
    public static final String CIRCLE_IMAGE_TOKEN = API_DOMAIN + "/circle/image/token";
    public static final String CIRCLE_AUDIO_TOKEN = API_DOMAIN + "/circle/audio/token";
    public static final String CIRCLE_AUDIO_TO_TEXT = API_DOMAIN + "/circle/audio/text";
    public static final String CIRCLE_FOLLOW_LIST = API_DOMAIN + "/circle/article/follow?page=%s";
    public static final String CIRCLE_NEARBY_LIST = API_DOMAIN + "/circle/article/nearby?page=%s&lat=%s&lng=%s";
    public static final String CIRCLE_VIDEO_LIST = API_DOMAIN + "/circle/article/video?page=%s";
    /**
     * The same path as CIRCLE_VIDEO_LIST without the page query, so it can be used as-is with no
     * formatting.
     */
    public static final String CIRCLE_VIDEO_IMMERSION = API_DOMAIN + "/circle/article/video";
    public static final String CIRCLE_TOPIC_ARTICLE_FEED = API_DOMAIN + "/circle/topic/articles?page=%s";
    public static final String CIRCLE_TOPIC_ARTICLES = API_DOMAIN + "/circle/topic/%s/articles?page=%s";
    public static final String CIRCLE_TOPIC_EPISODE = API_DOMAIN + "/circle/topic/collection/%s";
    /**
     * Rank type first, then page.
     */
    public static final String CIRCLE_TOPIC_RANK = API_DOMAIN + "/circle/topic/rank?type=%s&page=%s";
    public static final String CIRCLE_HOT_WORD_GIF = API_DOMAIN + "/circle/gif/hotword";
    public static final String CIRCLE_RECOMMEND_GIF = API_DOMAIN + "/circle/gif/recommend";
    public static final String CIRCLE_USER_ARTICLES = API_DOMAIN + "/circle/user/%s/articles?page=%s";
    public static final String CIRCLE_MY_AUIDO_HOLE = API_DOMAIN + "/circle/audio/mine?page=%s&lat=%s&lng=%s";
    public static final String CIRCLE_VOICE_SHUDONG_LIST = API_DOMAIN + "/circle/audio/list?page=%s&lat=%s&lng=%s";
    public static final String CIRCLE_SIGN_DAYS = API_DOMAIN + "/circle/sign/days";
    public static final String CIRCLE_TOPIC_ALL_COLLECTIONS = API_DOMAIN + "/circle/topic/collections";
    public static final String CIRCLE_TOPIC_CATEGORY_ALL = API_DOMAIN + "/circle/topic/category/all";
    public static final String CIRCLE_TOPIC_CATEGORY_LIST = API_DOMAIN + "/circle/topic/category/%s?page=%s";

    public static final String URL_GROUP_DETAIL = API_DOMAIN + "/group/%s/detail";
    public static final String URL_MOTIFY_GROUP_INFO = API_DOMAIN + "/group/%s/update";
    public static final String URL_JOINED_GROUPS = API_DOMAIN + "/group/joined";
    public static final String URL_CREATE_GROUP = API_DOMAIN + "/group/create";
    /**
     * The search text fills q as given; text holding spaces or '&' must be URL-encoded before
     * formatting or the query splits.
     */
    public static final String URL_SEARCH_GROUP = API_DOMAIN + "/group/search?q=%s&page=%s";
    public static final String URL_GROUP_MSGS = API_DOMAIN + "/group/messages/offline";
    /** Answers the IM relay to connect to: {"err":0,"host":"h","port":n}. */
    public static final String IM_HOST = API_DOMAIN + "/im/host?uid=%s";
    public static final String URL_RANK_GROUP_LIST = API_DOMAIN + "/group/rank";

    public static final String MISSION_ARTICLE_VIEW = API_DOMAIN + "/mission/article/view";
    public static final String MISSION_COIN_BANNER = API_DOMAIN + "/banner/mission";
    public static final String MISSION_REEARD_VIDEO_COMPLETE = API_DOMAIN + "/mission/reward/video/complete";
    public static final String FOUND_GET_GAME_AND_CHICKEN = API_DOMAIN + "/found/games";
    public static final String API_NCG_RED_DOT = API_DOMAIN + "/ncg/reddot";
    public static final String API_NCG_GET_CODE = API_DOMAIN + "/ncg/code";

    /**
     * Count comes before page here, the reverse of most paged patterns above.
     */
    public static final String LIVE_FOUND = LIVE_DOMAIN + "/live/found?count=%s&page=%s";
    public static final String LIVE_QIUSHI_RECOMMEND = LIVE_DOMAIN + "/live/recommend/qiushi";
    public static final String LIVE_FOLLOW_ALL = LIVE_DOMAIN + "/live/follow/all?count=%s&page=%s";

    /**
     * Wallet endpoints sit on the pay host; a "pay" entry applied through initDomainFromJson later
     * moves UrlConstants' pay host but not these strings.
     */
    public static final String WALLET_BALANCE = PAY_DOMAIN + "/wallet/balance";
    public static final String WALLET_RECORDS = PAY_DOMAIN + "/wallet/records";
    public static final String WALLET_COIN_RECORDS = PAY_DOMAIN + "/wallet/coin/records";
    public static final String SET_PAY_PWD = PAY_DOMAIN + "/wallet/password/set";
    public static final String MODIFY_PAY_PWD = PAY_DOMAIN + "/wallet/password/modify";
    public static final String RESET_PAY_PWD = PAY_DOMAIN + "/wallet/password/reset";
    public static final String LAISEE_DETAIL = PAY_DOMAIN + "/laisee/%s/detail";
    public static final String LAISEE_GRAB = PAY_DOMAIN + "/laisee/%s/grab";

    /**
     * Name of the private SharedPreferences file that saveDomainConfig writes; its keys mirror the
     * names initDomainFromJson reads.
     */
    private static final String DOMAIN_PREFS = "__domain__";

    /**
     * Applies a domain block ({"api": ..., "live": ..., "pay": ..., "static": ..., "content": ...}):
     * each host present replaces the current one.
     */
    public static void initDomainFromJson(JSONObject domain) {
        String api = domain.optString("api");
        if (!TextUtils.isEmpty(api)) {
            UrlConstants.setApiDomain(api);
        }
        String live = domain.optString("live");
        if (!TextUtils.isEmpty(live)) {
            UrlConstants.setLiveDomain(live);
        }
        String pay = domain.optString("pay");
        if (!TextUtils.isEmpty(pay)) {
            UrlConstants.setPayDomain(pay);
        }
        String statics = domain.optString("static");
        if (!TextUtils.isEmpty(statics)) {
            UrlConstants.setStaticDomain(statics);
        }
        // Unlike the four hosts, an empty "content" string is applied as given; only a missing key
        // keeps the current value, because the current value is the fallback.
        CONTENT_DOMAINS = domain.optString("content", CONTENT_DOMAINS);
    }

    public static void saveDomainConfig() {
        // Needs QsbkApp.getInstance(), which is set at the start of QsbkApp.onCreate; called
        // earlier, the instance is null and this line throws NullPointerException.
        SharedPreferences.Editor editor = QsbkApp.getInstance().getSharedPreferences(DOMAIN_PREFS, Context.MODE_PRIVATE).edit();
        // Stores what UrlConstants and CONTENT_DOMAINS hold now, defaults included, so calling it
        // after initDomainFromJson is what keeps the new hosts; apply() writes in the background
        // and returns without waiting.
        editor.putString("api", UrlConstants.getApiDomain())
                .putString("live", UrlConstants.getLiveDomain())
                .putString("pay", UrlConstants.getPayDomain())
                .putString("static", UrlConstants.getStaticDomain())
                .putString("content", CONTENT_DOMAINS)
                .apply();
    }
    /**
     * Static fields are initialized in textual order with the rest, so these endpoints placed
     * after the methods are built exactly like the earlier ones.
     */
    public static final String VOTE = API_DOMAIN + "/article/vote";
    public static final String QB_AD = API_DOMAIN + "/ads/feed";
    public static final String IMMERSION_API_AD = API_DOMAIN + "/ads/immersion";
    public static final String VIDEO_LOOP_STAT = API_DOMAIN + "/video/loop/stat";
    public static final String CIRCLE_VIDEO_LOOP_STAT = API_DOMAIN + "/circle/video/loop/stat";
}
