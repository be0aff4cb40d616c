/*
 * Builds every back-end url from four fixed default hosts and keeps, for each default, the host
 * that currently replaces it. Each setter stores a trimmed host in a volatile field, or the
 * default when given nothing. resolve then rewrites a url that starts with a default host, trying
 * api, live, pay and static in that order, then any registered extension hosts. An extension host
 * needs two calls that share one key: an entry put into the map from getExtensionDomain holding
 * the production host, and a current host stored by setExtensionDomainCache. Setting a host
 * changes no constant; it only reaches a request when the url passes through resolve.
 */
package qsbk.app.core.net;

import android.util.Pair;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts of the back end and the urls built on them. The domains are settings: the constants are
 * full urls on the default domains and {@link #resolve(String)} swaps a default domain for the one
 * currently set.
 */
public class UrlConstants {

    /**
     * The four default hosts. Every url constant below joins one of them at compile time and keeps
     * it. resolve matches on exactly these strings, so changing one of them also changes which
     * urls get rewritten.
     */
    public static final String API_DOMAIN = "https://api.host.example";
    public static final String LIVE_DOMAIN = "https://live.host.example";
    public static final String PAY_DOMAIN = "https://pay.host.example";
    public static final String STATIC_DOMAIN = "https://static.host.example";

    // test environment templates; "test1" is replaced by the chosen environment name
    public static final String TEST_DOMAIN = "https://test1-api.host.example";
    public static final String LIVE_TEST_DOMAIN = "https://test1-live.host.example";

    /**
     * Volatile, so a host set on one thread is seen by resolve on the request threads. Each starts
     * at its default, so resolve yields urls with the same text until a setter stores a different
     * host.
     */
    private static volatile String sApiDomain = API_DOMAIN;
    private static volatile String sLiveDomain = LIVE_DOMAIN;
    private static volatile String sPayDomain = PAY_DOMAIN;
    private static volatile String sStaticDomain = STATIC_DOMAIN;

    // key -> (production host, test host)
    private static final Map<String, Pair<String, String>> sExtensionDomain = new LinkedHashMap<>();
    // key -> host currently set
    private static final Map<String, String> sExtensionDomainCache = new ConcurrentHashMap<>();

    /**
     * Built on the static host like the help pages, so setStaticDomain moves this url too once it
     * passes through resolve.
     */
    public static final String DOMAIN_CONF = STATIC_DOMAIN + "/config/domain";

    // user
    public static final String USER_INFO = API_DOMAIN + "/user/%s/info";
    public static final String USER_QUERY = LIVE_DOMAIN + "/user/query";
    public static final String USER_EXP = LIVE_DOMAIN + "/user/exp";
    public static final String USER_1v1_INFO = LIVE_DOMAIN + "/user/1v1/info";
    public static final String USER_FOLLOW_NEW = LIVE_DOMAIN + "/user/follow";
    public static final String USER_UNFOLLOW_NEW = LIVE_DOMAIN + "/user/unfollow";
    public static final String USER_RECOMMEND_ANTHOR = LIVE_DOMAIN + "/user/recommend/anchor";
    /**
     * This url and the next end in a %s slot that must be filled, for example with String.format,
     * before the request. The host stays at the front, so resolve still matches the formatted url.
     */
    public static final String BLACKLIST_ADD = API_DOMAIN + "/user/blacklist/add/%s";
    public static final String BLACKLIST_DELETE = API_DOMAIN + "/user/blacklist/delete/%s";
    public static final String BINGDING = API_DOMAIN + "/user/bind/phone";
    public static final String GET_BALANCE = PAY_DOMAIN + "/user/balance";
    public static final String SHARE_CALLBACK = LIVE_DOMAIN + "/share/callback";
    public static final String REVIEW_CHECK = API_DOMAIN + "/review/check";
    public static final String UPLOAD_VIDEO_TOKEN = API_DOMAIN + "/upload/video/token";

    // real-name auth
    public static final String AUTH_VERIFY = API_DOMAIN + "/auth/verify";
    public static final String AUTH_VERIFY_QUERY = API_DOMAIN + "/auth/verify/query";
    public static final String AUTH_IS_VERIFIED = API_DOMAIN + "/auth/verified";
    public static final String AUTH_MANUAL_PHOTO = API_DOMAIN + "/auth/manual/photo";
    public static final String AUTH_NOTICE = STATIC_DOMAIN + "/auth/notice.html";

    // live
    public static final String GET_LIVE = LIVE_DOMAIN + "/live/get";
    public static final String LIVE_DETAIL = LIVE_DOMAIN + "/live/detail";
    public static final String PAY_CHARGE_PAGE = PAY_DOMAIN + "/charge";
    public static final String PAY_VIP_CHARGE_PAGE = PAY_DOMAIN + "/charge/vip";
    public static final String LIVE_USER_INFO = LIVE_DOMAIN + "/live/user/info";
    public static final String LIVE_USER_AVATAR = LIVE_DOMAIN + "/live/user/avatar";
    public static final String LIVE_HOT_LIST = LIVE_DOMAIN + "/live/list/hot";
    public static final String LIVE_NEW_LIST = LIVE_DOMAIN + "/live/list/new";
    public static final String LIVE_AUDIO_LIST = LIVE_DOMAIN + "/live/list/audio";
    public static final String LIVE_EMCEE_LIST = LIVE_DOMAIN + "/live/list/emcee";
    public static final String RECOMMEND_ANCHOR_LIST = LIVE_DOMAIN + "/live/list/recommend";
    public static final String LIVE_PK_LIST = LIVE_DOMAIN + "/live/pk/list";
    public static final String LIVE_ADMIN_LIST = LIVE_DOMAIN + "/live/admin/list";
    public static final String LIVE_ROOM_CREATE = LIVE_DOMAIN + "/live/room/create";
    public static final String LIVE_ROOM_SOURCE = LIVE_DOMAIN + "/live/room/source";
    public static final String LIVE_ROOM_ADVENTURE = LIVE_DOMAIN + "/live/room/adventure";
    public static final String NEW_LIVE_PUSH = LIVE_DOMAIN + "/live/push";
    public static final String CHANGE_LIVE_NOTICE = LIVE_DOMAIN + "/live/notice/change";
    public static final String LIVE_REPORT = LIVE_DOMAIN + "/live/report";
    public static final String LIVE_MENU_OPTIONS = LIVE_DOMAIN + "/live/menu/options";
    public static final String LIVE_SPEC_GIFT = LIVE_DOMAIN + "/live/gift/special";
    public static final String LIVE_COVER_DATA = LIVE_DOMAIN + "/live/cover";
    public static final String LIVE_COVER_UPLOAD = LIVE_DOMAIN + "/live/cover/upload";
    public static final String LIVE_BEAUTY_BUNDLE = LIVE_DOMAIN + "/live/beauty/bundle";
    public static final String LIVE_CHAT_HOT_WORDS_LABEL = LIVE_DOMAIN + "/live/chat/hotwords";
    public static final String LIVE_RANK_SEND_WEEK = LIVE_DOMAIN + "/live/rank/send/week";
    public static final String LIVE_GIFT_RANK = LIVE_DOMAIN + "/live/rank/gift";
    /**
     * The query follows the path, so the host is still followed by '/' and resolve swaps it as
     * usual. The %s fills the type value.
     */
    public static final String WITHDRAW_RECORDS = PAY_DOMAIN + "/withdraw/records?type=%s";
    public static final String LIVE_RED_ENVELOPES_RECORD = LIVE_DOMAIN + "/live/redenvelopes/record";
    public static final String LIVE_DOWNLOAD_WEB = STATIC_DOMAIN + "/live/download.html";
    public static final String AUDIO_CLOSE_INFO = LIVE_DOMAIN + "/live/audio/close/info";
    public static final String LIVE_CLOSE_INFO = LIVE_DOMAIN + "/live/close/info";
    public static final String LIVE_CLOSE = LIVE_DOMAIN + "/live/close";
    public static final String LIVE_GAME_PERMISSION = LIVE_DOMAIN + "/live/game/permission";
    public static final String LIVE_GAME_MVP = LIVE_DOMAIN + "/live/game/mvp";
    public static final String LIVE_GAME_GUESS_SHARE = LIVE_DOMAIN + "/live/game/guess/share";
    public static final String LIVE_GAME_HISTORY_HLNB = LIVE_DOMAIN + "/live/game/history/hlnb";
    public static final String LIVE_GAME_HISTORY_YPDX = LIVE_DOMAIN + "/live/game/history/ypdx";
    public static final String GAME_FANFANLE_HISTORY = LIVE_DOMAIN + "/live/game/history/fanfanle";
    public static final String GAME_ROLLTABLE_HISTORY = LIVE_DOMAIN + "/live/game/history/rolltable";
    public static final String GAME_MINING_CONFIG = LIVE_DOMAIN + "/live/game/mining/config";
    public static final String GAME_MINING_DRAW = LIVE_DOMAIN + "/live/game/mining/draw";
    public static final String GAME_MINING_CLOSE = LIVE_DOMAIN + "/live/game/mining/close";
    public static final String GAME_MINING_NOTICE = LIVE_DOMAIN + "/live/game/mining/notice";
    public static final String GAME_MINING_HELP_GOLD = STATIC_DOMAIN + "/live/game/mining/help_gold.html";
    public static final String GAME_MINING_HELP_SILVER = STATIC_DOMAIN + "/live/game/mining/help_silver.html";
    public static final String GOLD_CONFIG = LIVE_DOMAIN + "/live/game/gold/config";
    public static final String GOLD_JOIN = LIVE_DOMAIN + "/live/game/gold/join";
    public static final String GOLD_NOTICE = LIVE_DOMAIN + "/live/game/gold/notice";
    public static final String GOLD_HELP = STATIC_DOMAIN + "/live/game/gold/help.html";
    public static final String GOLD_RANK = STATIC_DOMAIN + "/live/game/gold/rank.html";
    public static final String LOTTERY_CONFIG = LIVE_DOMAIN + "/live/game/lottery/config";
    public static final String LOTTERY_DRAW = LIVE_DOMAIN + "/live/game/lottery/draw";
    public static final String LOTTERY_NOTICE = LIVE_DOMAIN + "/live/game/lottery/notice";
    public static final String LOTTERY_HELP = STATIC_DOMAIN + "/live/game/lottery/help.html";
    public static final String LOTTERY_RANK = STATIC_DOMAIN + "/live/game/lottery/rank.html";

    // bag & market
    public static final String LIVE_BAG = LIVE_DOMAIN + "/live/bag";
    public static final String LIVE_BAG_EQUIP = LIVE_DOMAIN + "/live/bag/equip";
    public static final String LIVE_BAG_EQUIP_NOBLE = LIVE_DOMAIN + "/live/bag/equip/noble";
    public static final String LIVE_MARKET = LIVE_DOMAIN + "/live/market";
    public static final String LIVE_MARKET_PRICE = LIVE_DOMAIN + "/live/market/price";
    public static final String LIVE_MARKET_BUY = LIVE_DOMAIN + "/live/market/buy";

    // noble & guard
    public static final String LIVE_NOBLE_CONFIG = LIVE_DOMAIN + "/live/noble/config";
    public static final String LIVE_NOBLE_LIST = LIVE_DOMAIN + "/live/noble/list";
    public static final String LIVE_NOBLE_STATUS = LIVE_DOMAIN + "/live/noble/status";
    public static final String LIVE_NOBLE_PAY_ALI = PAY_DOMAIN + "/live/noble/pay/ali";
    public static final String LIVE_NOBLE_PAY_WECHAT = PAY_DOMAIN + "/live/noble/pay/wechat";
    public static final String LIVE_NOBLE_HELP = STATIC_DOMAIN + "/live/noble/help.html";
    public static final String LIVE_GUARD = LIVE_DOMAIN + "/live/guard";
    public static final String LIVE_GUARD_DRAW = LIVE_DOMAIN + "/live/guard/draw";
    public static final String LIVE_GUARD_PAY = LIVE_DOMAIN + "/live/guard/pay";
    public static final String LIVE_GUARD_MEMBER_RANK = LIVE_DOMAIN + "/live/guard/rank/member";
    public static final String LIVE_GUARD_MONTH_RANK = LIVE_DOMAIN + "/live/guard/rank/month";

    // tasks & newbie gifts
    public static final String LIVE_USER_TASK_LIST = LIVE_DOMAIN + "/live/task/list";
    public static final String LIVE_USER_TASK_DRAW = LIVE_DOMAIN + "/live/task/draw";
    public static final String LIVE_USER_TASK_PIECE_DRAW = STATIC_DOMAIN + "/live/task/piece_draw.html";
    public static final String LIVE_USER_TASK_HELP = STATIC_DOMAIN + "/live/task/help.html";
    public static final String NEWER_BIND_PHONE_GIFT = LIVE_DOMAIN + "/live/newer/bindphone/gift";
    public static final String NEWER_SPECIAL_GIFT_ALI = PAY_DOMAIN + "/live/newer/gift/ali";
    public static final String NEWER_SPECIAL_GIFT_WECHAT = PAY_DOMAIN + "/live/newer/gift/wechat";

    // family
    public static final String FAMILY_CREATE_APPLY = LIVE_DOMAIN + "/family/create/apply";
    public static final String FAMILY_CREATE = LIVE_DOMAIN + "/family/create";
    public static final String FAMILY_DETAIL = LIVE_DOMAIN + "/family/detail";
    public static final String FAMILY_EXPEL = LIVE_DOMAIN + "/family/expel";
    public static final String FAMILY_ANCHOR_SUPPORT = LIVE_DOMAIN + "/family/anchor/support";
    public static final String FAMILY_MEMBER_WEEK_RANK = LIVE_DOMAIN + "/family/member/rank/week";

    // 1v1 adventure
    public static final String ADVENTURE_LIST = LIVE_DOMAIN + "/adventure/list";
    public static final String ADVENTURE_QUERY = LIVE_DOMAIN + "/adventure/query";
    public static final String ADVENTURE_CALL_VALID = LIVE_DOMAIN + "/adventure/call/valid";
    public static final String ADVENTURE_GRADE = LIVE_DOMAIN + "/adventure/grade";
    public static final String ADVENTURE_REPORT = LIVE_DOMAIN + "/adventure/report";
    public static final String ADVENTURE_USER_INFO = LIVE_DOMAIN + "/adventure/user/info";
    public static final String ADVENTURE_USER_CARD = LIVE_DOMAIN + "/adventure/user/card";
    public static final String ADVENTURE_USER_SWITCH_OP = LIVE_DOMAIN + "/adventure/user/switch";

    public static String getApiDomain() {
        return sApiDomain;
    }

    /**
     * Null or empty input restores API_DOMAIN. Any other input has surrounding spaces and trailing
     * slashes removed, so resolve never puts a double slash between the host and the path.
     */
    public static void setApiDomain(String domain) {
        sApiDomain = trimDomain(domain, API_DOMAIN);
    }

    public static String getLiveDomain() {
        return sLiveDomain;
    }

    /**
     * Same trimming and fallback as setApiDomain, for the live host.
     */
    public static void setLiveDomain(String domain) {
        sLiveDomain = trimDomain(domain, LIVE_DOMAIN);
    }

    public static String getPayDomain() {
        return sPayDomain;
    }

    /**
     * Same trimming and fallback as setApiDomain, for the pay host.
     */
    public static void setPayDomain(String domain) {
        sPayDomain = trimDomain(domain, PAY_DOMAIN);
    }

    public static String getStaticDomain() {
        return sStaticDomain;
    }

    /**
     * Same trimming and fallback as setApiDomain, for the static host.
     */
    public static void setStaticDomain(String domain) {
        sStaticDomain = trimDomain(domain, STATIC_DOMAIN);
    }

    /**
     * Returns the map field itself, so an entry put into it registers an extension host under a
     * key as a (production host, test host) pair. resolve reads only the production host, and only
     * for keys that also have a current host in the cache. As a LinkedHashMap, it iterates in the
     * order keys were first put.
     */
    public static Map<String, Pair<String, String>> getExtensionDomain() {
        return sExtensionDomain;
    }

    /**
     * Stores the host that replaces the production host of the extension entry with the same key.
     * A null or empty domain removes the key, and resolve then leaves that entry's urls unchanged.
     * The key must not be null, because ConcurrentHashMap rejects null keys. Unlike the four main
     * setters, this stores the host as given, with no trimming.
     */
    public static void setExtensionDomainCache(String key, String domain) {
        if (TextUtils.isEmpty(domain)) {
            sExtensionDomainCache.remove(key);
        } else {
            sExtensionDomainCache.put(key, domain);
        }
    }

    /**
     * Only the api host is judged, with a plain substring match over the whole string. Live or pay
     * hosts that point to a test server do not change the answer.
     */
    public static boolean isInTestEnvironment() {
        String api = sApiDomain;
        return api.contains("test") || api.contains("127.0.0.1") || api.contains("localhost");
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Swaps the default domain a url starts with for the domain currently set.
     */
    public static String resolve(String url) {
        // A null url comes back as null. Every other url comes back either rewritten or exactly as
        // given.
        if (url == null) {
            return null;
        }
        // The main hosts are tried in a fixed order and the first match wins. Example: API_DOMAIN
        // plus "/review/check", with the api host set to H, becomes H plus "/review/check".
        String resolved = swap(url, API_DOMAIN, sApiDomain);
        if (resolved == null) resolved = swap(url, LIVE_DOMAIN, sLiveDomain);
        if (resolved == null) resolved = swap(url, PAY_DOMAIN, sPayDomain);
        if (resolved == null) resolved = swap(url, STATIC_DOMAIN, sStaticDomain);
        // Extension hosts are tried only when all four main hosts miss. They go in map order and
        // skip entries with no current host or no production host. The loop stops at the first
        // production host that prefixes the url.
        if (resolved == null) {
            for (Map.Entry<String, Pair<String, String>> entry : sExtensionDomain.entrySet()) {
                String current = sExtensionDomainCache.get(entry.getKey());
                if (current != null && entry.getValue().first != null) {
                    resolved = swap(url, entry.getValue().first, current);
                    if (resolved != null) break;
                }
            }
        }
        // When nothing matched, the url is returned as it came, not as null, so callers can always
        // use the result.
        return resolved != null ? resolved : url;
    }

    /**
     * Returns the url with defaultDomain replaced by current, or null when the url is not on
     * defaultDomain. resolve reads that null as "try the next host".
     */
    private static String swap(String url, String defaultDomain, String current) {
        if (!url.startsWith(defaultDomain)) {
            return null;
        }
        // A bare prefix test is not enough: the default host followed by "2" and a path names
        // another host. So the character after the prefix must end the host part ('/', '?', ':' or
        // '#'). A url equal to the host itself also matches.
        if (url.length() > defaultDomain.length()) {
            char next = url.charAt(defaultDomain.length());
            if (next != '/' && next != '?' && next != ':' && next != '#') {
                return null;
            }
        }
        // Everything after the default host is kept, including port, path, query and fragment. For
        // example, the default host plus ":8080/x" becomes the current host plus ":8080/x".
        return current + url.substring(defaultDomain.length());
    }

    private static String trimDomain(String domain, String fallback) {
        if (TextUtils.isEmpty(domain)) {
            return fallback;
        }
        domain = domain.trim();
        // A loop rather than a single strip, so a host ending in two slashes loses both.
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain;
    }
}
