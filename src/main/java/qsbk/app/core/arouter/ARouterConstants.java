/*
 * Shared ARouter names used by the routing services in this package and by callers. Config holds
 * the scheme and the paths where the degrade, pretreatment and path-replace services register.
 * Path groups page routes by feature, Param holds query and extra keys and their values, and Extra
 * and Priority hold int constants. Several paths are aliases: ARouterPathReplaceService rewrites
 * them before lookup. For example, /user/following becomes /user/list with from=follow, and
 * /live/gift/wall becomes /live/detail with scheduleNextRenderTarget=giftlist.
 */
package qsbk.app.core.arouter;

/**
 * ARouter常量管理
 */
public class ARouterConstants {
    public interface Config {
        /**
         * app schema
         */
        String SCHEME = "mremix";

        /**
         * 兜底服务
         */
        String DEGRADE_SERVICE = "/mremix/service/degrade";
        /**
         * 前置拦截服务
         */
        String PRETREATMENT_SERVICE = "/mremix/service/pretreatment";
        /**
         * url替换服务
         */
        String PATH_REPLACE_SERVICE = "/mremix/service/path/replace";
    }

    /**
     * ARouter takes the first path segment as the route group, so each path starts with "/" and
     * has at least two segments; Family.DETAIL and Message.FAMILY both sit in the "live" group.
     */
    public static class Path {
        public interface Home {
            /**
             * 首页
             */
            String TAB = "/home/tab";
            /**
             * 闪屏页
             */
            String SPLASH = "/home/splash";
        }

        public interface Me {
            /**
             * 设置
             */
            String SETTING = "/me/setting";
            /**
             * FQA
             */
            String FQA = "/me/fqa";
            /**
             * 服务/隐私政策
             */
            String ABOUT = "/me/about";
            /**
             * 意见反馈
             */
            String FEEDBACK = "/me/feedback";
        }

        /**
         * FOLLOWING and FANS are aliases that the path-replace service turns into LIST with a from
         * value of follow or fans.
         */
        public interface User {
            /**
             * 登录界面
             */
            String LOGIN = "/user/login";
            /**
             * 关注/粉丝列表
             */
            String LIST = "/user/list";
            /**
             * 粉丝
             */
            String FANS = "/user/fans";
            /**
             * 关注列表
             */
            String FOLLOWING = "/user/following";
            /**
             * 用户详情
             */
            String DETAIL = "/user/detail";
            /**
             * 推荐关注
             */
            String RECOMMEND_FOLLOW = "/user/recommend/follow";
            /**
             * 进入青少年模式前
             */
            String ADOLESCENT = "/user/adolescent";
            /**
             * 手机绑定
             */
            String MOBILE_BIND = "/user/mobile/bind";


            /**
             * 草稿箱
             */
            String DRAFT = "/user/draft";
        }

        public interface Video {
            /**
             * 小视频详情
             */
            String DETAIL = "/video/detail";
        }

        public interface Audio {
            /**
             * 语聊房详情
             */
            String DETAIL = "/audio/detail";
        }

        public interface Family {
            /**
             * 家族
             */
            String LIST = "/family/list";

            /**
             * Lives under /live/ rather than /family/, so it belongs to the live route group,
             * unlike LIST.
             */
            String DETAIL = "/live/family/detail";
        }

        /**
         * BROWSER is caught by the pretreatment service, which opens its url parameter in an
         * external app instead of routing.
         */
        public interface Web {
            /**
             * 统一通用webView
             */
            String COMMON = "/web/common";

            /**
             * 统一通用通讯操作webView
             */
            String FULL = "/web/full";
            /**
             * 系统浏览器
             */
            String BROWSER = "/web/browser";
        }

        /**
         * DRAW_BOX, GIFT_WALL, SHARE and FOLLOW are aliases rewritten to DETAIL, with the
         * Param.Live.NEXT key naming what the detail page should show.
         */
        public interface Live {
            /**
             * 直播详情
             */
            String DETAIL = "/live/detail";
            /**
             * 直播等级
             */
            String LEVEL = "/live/level";
            /**
             * 抽奖记录
             */
            String DRAW_BOX = "/live/draw/box";
            /**
             * 背包
             */
            String BAG = "/live/bag";
            /**
             * 运营活动
             */
            String TASK = "/live/task";
            /**
             * 礼物
             */
            String GIFT_WALL = "/live/gift/wall";
            /**
             * 上下单
             */
            String STORE = "/live/store";

            /**
             * 贵族
             */
            String NOBLE = "/live/noble";
            /**
             * 分享
             */
            String SHARE = "/live/share";
            /**
             * 关注
             */
            String FOLLOW = "/live/follow";
            /**
             * 守护
             */
            String GUARD = "/live/guard";
        }

        public interface Pay {
            /**
             * 充值
             */
            String RECHARGE = "/pay/recharge";
            /**
             * 提现
             */
            String WITHDRAW = "/pay/withdraw";
            /**
             * 提现记录
             */
            String WITHDRAW_RECORD = "/pay/withdraw/record";
        }

        /**
         * LIKE and FOLLOW are rewritten to REWARD with a from value; REWARD itself keeps its path
         * and gains from=article_reward. FAMILY is in the live route group.
         */
        public interface Message {
            /**
             * 消息中心
             */
            String CENTER = "/message/center";
            /**
             * 赞
             */
            String LIKE = "/message/like";
            /**
             * 打赏
             */
            String REWARD = "/message/reward";
            /**
             * 关注
             */
            String FOLLOW = "/message/follow";
            /**
             * 家族消息
             */
            String FAMILY = "/live/message/family";
        }
    }

    public interface Extra {
        /**
         * 登录
         */
        int LOGIN = 0x01;
    }

    /**
     * Query and extra keys, along with the string values that some of those keys take.
     */
    public static class Param {
        public interface Common {
            /**
             * 来源
             */
            String FROM = "from";
        }

        /**
         * FOLLOW and FANS are written as values of Common.FROM for User.LIST; LEVEL has the same
         * string as Live.NOBLE_LEVEL.
         */
        public interface User {
            /**
             * 用户id
             */
            String ID = "userId";
            /**
             * 关注
             */
            String FOLLOW = "follow";
            /**
             * 粉丝
             */
            String FANS = "fans";

            /**
             * 等级
             */
            String LEVEL = "level";
        }

        public interface Video {
            /**
             * 小视频id
             */
            String ID = "videoId";
        }

        public interface Family {
            /**
             * 家族id
             */
            String ID = "familyId";
        }

        public interface Web {
            /**
             * Read by the pretreatment service from BROWSER URIs as the address to open.
             */
            String URL = "url";
            String TITLE = "title";
        }

        public interface Home {
            String TAB = "tab";

            String SUB_TAB = "subTab";
            /**
             * app内消息推送
             */
            String MESSAGE = "message";

            String VIDEO = "video";
            /**
             * 直播
             */
            String LIVE = "live";
            /**
             * 私聊
             */
            String CHAT = "1v1";

            String ME = "me";
        }

        /**
         * NEXT is the query key added on rewrites to Live.DETAIL; DRAW_BOX, GIFT_WALL, SHARE and
         * FOLLOW are its values.
         */
        public interface Live {
            /**
             * 消费渠道
             */
            String GOLD = "gold";
            /**
             * 挖矿
             */
            String MINING = "mining";
            /**
             * 下一个渲染目标
             */
            String NEXT = "scheduleNextRenderTarget";
            /**
             * 礼物列表
             */
            String GIFT_WALL = "giftlist";

            /**
             * 贵族等级提升
             */
            String NOBLE_LEVEL = "level";
            /**
             * 打开抽奖包
             */
            String DRAW_BOX = "drawBox";
            /**
             * 打开分享
             */
            String SHARE = "share";
            /**
             * 关注
             */
            String FOLLOW = "follow";
        }

        public interface Stat {
            /**
             * 入口
             */
            String SOURCE = "stSource";
            /**
             * 位置
             */
            String TAP_INDEX = "tapIndex";
        }


        /**
         * The three values of Common.FROM that the path-replace service attaches when routing to
         * Message.REWARD.
         */
        public interface Message {
            String ARTICLE_VOTE = "article_vote";
            /**
             * 用户关注
             */
            String USER_FOLLOW = "user_follow";

            /**
             * 打赏流水
             */
            String ARTICLE_REWARD = "article_reward";
        }
    }

    public interface Priority {
        int LOGIN = 1;
        int LIVE = 2;
    }
}
