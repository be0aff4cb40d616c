/*
 * Static helpers over RxSimpleBus for messages keyed by a filter string. post and postSticky wrap
 * the payload with its filter in an RxBusMessage. receive and receiveSticky register an
 * RxBusReceiver for a filter and return the Disposable. The Fragment and Activity overloads
 * register on the main thread and hand the Disposable to a HolderLifeFragment got for that host,
 * so the caller gets nothing back to dispose. Tag holds the filter strings these methods are
 * called with.
 */
package qsbk.app.common.otto;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SchedulerUtils;

/**
 * des: 替代otto组件
 */

public class RxBusUtils {
    /**
     * 非粘性普通消息,post后有观察者才有效
     * @param filter
     * @param o
     */
    public static void post(String filter, Object o) {
        RxSimpleBus.getBus().sendMessage(new RxBusMessage(filter, o));
    }

    /**
     * 接收消息,主线程返回
     * @param filter
     * @param rxSimpleBusReceiver
     * @return
     */
    public static Disposable receive(String filter, RxBusReceiver<Object> rxSimpleBusReceiver) {
        // The caller owns the returned Disposable; nothing in this class disposes it.
        return RxSimpleBus.getBus().receiveMessageFromMainThread(filter, rxSimpleBusReceiver);
    }

    /**
     * 粘性消息
     * @param filter
     * @param o
     */
    public static void postSticky(String filter, Object o) {
        RxSimpleBus.getBus().sendStickyMessage(new RxBusMessage(filter, o));
    }

    /**
     * 可以接收到之前消息的接收方法
     * @param filter
     * @param rxSimpleBusReceiver
     * @return
     */
    public static Disposable receiveSticky(String filter, RxBusReceiver<Object> rxSimpleBusReceiver) {
        // The filter is stored on the receiver before the subscription is made, so it is in place
        // for any message delivered from then on.
        rxSimpleBusReceiver.setCurFilter(filter);
        return RxSimpleBus.getBus().getStickyMessageFromMainThread(filter, rxSimpleBusReceiver);
    }

    public static void receive(final Fragment fragment, final String filter, final RxBusReceiver<Object> rxSimpleBusReceiver) {
        // When called off the main thread, registration is posted and runs later, so the
        // subscription may not yet exist when this method returns.
        startTaskInMainThread(() -> {
            Disposable disposable = receive(filter, rxSimpleBusReceiver);
            // If no holder is returned, setDispose skips it and the Disposable is attached to
            // nothing.
            setDispose(HolderLifeFragment.holderFragmentFor(fragment), disposable);
        });
    }

    /**
     * Same flow as the Fragment overload, with the holder obtained for the activity.
     */
    public static void receive(final FragmentActivity activity, final String filter, final RxBusReceiver<Object> rxSimpleBusReceiver) {
        startTaskInMainThread(() -> {
            Disposable disposable = receive(filter, rxSimpleBusReceiver);
            setDispose(HolderLifeFragment.holderFragmentFor(activity), disposable);
        });
    }

    /**
     * Sticky variant: uses receiveSticky so messages posted earlier with postSticky can also be
     * delivered.
     */
    public static void receiveSticky(final Fragment fragment, final String filter, final RxBusReceiver<Object> rxSimpleBusReceiver) {
        startTaskInMainThread(() -> {
            Disposable disposable = receiveSticky(filter, rxSimpleBusReceiver);
            setDispose(HolderLifeFragment.holderFragmentFor(fragment), disposable);
        });
    }

    /**
     * Sticky variant for an activity host, with the Disposable held by the activity's holder.
     */
    public static void receiveSticky(final FragmentActivity activity, final String filter, final RxBusReceiver<Object> rxSimpleBusReceiver) {
        startTaskInMainThread(() -> {
            Disposable disposable = receiveSticky(filter, rxSimpleBusReceiver);
            setDispose(HolderLifeFragment.holderFragmentFor(activity), disposable);
        });
    }

    /**
     * 强制在主线程中调用
     * @param runnable
     */
    private static void startTaskInMainThread(Runnable runnable) {
        // A null task is ignored rather than posted.
        if (runnable == null) {
            return;
        }
        // Compares the calling thread's looper with the main looper. Off the main thread it logs a
        // warning and posts the task through SchedulerUtils.runInMain. On the main thread it runs
        // synchronously.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.w("eventbus is not in Main Thread");
            SchedulerUtils.runInMain(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Ignores a null holder so callers need no check of their own.
     */
    private static void setDispose(HolderLifeFragment holderLifeFragment, Disposable disposable) {
        if (holderLifeFragment != null)
            holderLifeFragment.setDispose(disposable);
    }

    /**
     * Filter strings passed as the filter argument of the methods above; a poster and its receiver
     * use the same field.
     */
    public static class Tag {
        public static String BUS_EVENT_LIST_QUICK_COMMENT_CLICK_SHOW_OR_HIDE = "bus_event_list_quick_comment_click_show_or_hide";
        public static String BUS_EVENT_LIST_QUICK_COMMENT_SUCCESS = "bus_event_list_quick_comment_success";

        public static String BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE = "bus_event_circle_notice_show_or_hide";
        public static String BUS_EVENT_CIRCLE_COMMENT_LIKE = "bus_event_circle_comment_like";
        public static String BUS_EVENT_CIRCLE_LOCATION_REQUEST = "bus_event_circle_location_request";
        public static String BUS_EVENT_QIUSHI_COMMENT_DETIAL_DELETE = "bus_event_qiushi_comment_detial_delete";
        public static String BUS_EVENT_CIRCLE_COMMENT_DETIAL_DELETE = "bus_event_circle_comment_detial_delete";
        public static String BUS_EVENT_ARTICLE_NOTICE_SHOW_OR_HIDE = "bus_event_article_notice_show_or_hide";
        /**
         * The string value lacks the _update suffix of the field name, so any code comparing raw
         * strings must use bus_event_ncg_download.
         */
        public static String BUS_EVENT_NCG_DOWNLOAD_UPDATE = "bus_event_ncg_download";

        public static String BUS_EVENT_QIUSHI_COMMENT_DETIAL_ADD = "bus_event_qiushi_comment_detial_add";
        public static String BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE = "bus_event_imageviewer_extra_article";

        /**
         * 投票点击
         */
        public static String BUS_EVENT_VOTE_TO_CLICK = "bus_event_vote_to_click";

        public static String BUS_EVENT_FOLLOW_STATUS = "bus_event_follow_status";

        /**
         * 视频播放页面滚动View
         */
        public static String BUS_EVENT_VIMMERSION_SCROLL_CONTENT = "bus_event_vimmersion_scroll_content";

        public static String BUS_EVENT_VIEWPAGER_EVENT_HANDLE = "bus_event_viewpager_event_handle";

        /**
         * 弹出键盘
         */
        public static String BUS_EVENT_SHOW_KEYBROAD_TO_CLICK = "bus_event_show_keybroad_to_click";

        public static String BUS_EVENT_IMAGEVIEWER_QQZONE_SHARE = "bus_event_imageviewer_qqzone_share";

        /**
         * 用户重新获取数据
         */
        public static String BUS_EVENT_USER_UPDATE = "bus_event_user_update";

        /**
         * 用户退出登录处理
         */
        public static String BUS_EVENT_USER_LOGOUT = "bus_event_user_logout";

        /**
         * 视频评论点击显示隐藏
         */
        public static String BUS_EVENT_VIMMERSION_VIDEO_COMMENT_CLICK_SHOW_OR_HIDE = "bus_event_vimmersion_video_comment_click_show_or_hide";

        /**
         * 分享到糗百成功
         */
        public static String BUS_EVENT_SHARE_TO_QB_SUCCEED = "bus_event_share_to_qb_succeed";

        /**
         * 配置信息更新通知
         */
        public static String BUS_EVENT_CONFIG_CHANGED = "bus_event_config_changed";

        /**
         * 消息更新通知
         */
        public static String BUS_EVENT_NOTICE_UPDATE = "BUS_EVENT_NOTICE_UPDATE";
    }
}
