/*
 * Builds the ordered lists of items shown in a share panel: one list of tool actions and one of
 * share platforms. Each item pairs a drawable resource, a display title and a click result code.
 * Callers fill a ShareToolsState or SharePlatformState, for example through newState and allFlags.
 * getShareToolsItems or getSharePlatformItems then asks isState about each known flag in a fixed
 * order and appends the matching item. The private factory methods pick constants from the three
 * annotation types below and build every item through of.
 */
package qsbk.app.business.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.utils.LogUtil;

/**
 * One immutable panel entry; its fields are package-private and final, so code in this package
 * reads them directly and they cannot change after construction.
 */
public class QbShareItem {

    /**
     * Holds a drawable resource id taken from ShareItemIcon; the annotation has SOURCE retention,
     * so it documents the allowed values and is not present at runtime.
     */
    @ShareItemIcon final int iconResId;
    final String title;
    /**
     * The code reported for a click is not unique per item. Copy link and copy text both use 5,
     * collect and cancel-collect both use 6, save and download both use 12, and top and cancel-top
     * both use 17. A handler that must tell these apart needs the title or the flags it set.
     */
    final int resultCode;

    /**
     * 调用此方法创建实例
     *
     * @param iconResId  图标资源
     * @param title      标题
     * @param resultCode 点击结果码
     */
    public static QbShareItem of(int iconResId, String title, int resultCode) {
        return new QbShareItem(iconResId, title, resultCode);
    }

    /**
     * Private, so the static of method is the only way to construct an item; no argument is
     * checked, so a null title is stored as given.
     */
    private QbShareItem(@ShareItemIcon int iconResId, String title, int resultCode) {
        this.iconResId = iconResId;
        this.title = title;
        this.resultCode = resultCode;
    }

    /**
     * 初始化分享工具信息
     *
     * @param state：分享工具状态集合
     */
    static List<QbShareItem> getShareToolsItems(ShareToolsState state) {
        // state.toString() runs before anything else, so a null state throws NullPointerException
        // here instead of yielding an empty list.
        LogUtil.i("qsbk.share", "分享可选功能：" + state.toString());
        // A new list is built on each call; when isState reports no flag, it is returned empty.
        List<QbShareItem> items = new ArrayList<>();
        // The order of these checks, not the order in which flags were set, decides the order of
        // the result. For example, if isState reports only flag_report and flag_collect_cancel,
        // the list is the cancel-collect item ("取消收藏", code 6) followed by the report item ("举报",
        // code 7).
        if (state.isState(ShareToolsState.flag_copy_link)) {
            items.add(copyLink());
        }
        if (state.isState(ShareToolsState.flag_copy_text)) {
            items.add(copyText());
        }

        // Collect and cancel-collect are checked independently, so if isState reports both, both
        // items are added; the same holds for top and cancel-top further down.
        if (state.isState(ShareToolsState.flag_collect)) {
            items.add(collect(false));
        }

        if (state.isState(ShareToolsState.flag_collect_cancel)) {
            items.add(collect(true));
        }

        if (state.isState(ShareToolsState.flag_save)) {
            items.add(save());
        }

        if (state.isState(ShareToolsState.flag_report)) {
            items.add(report());
        }

        if (state.isState(ShareToolsState.flag_report_topic)) {
            items.add(reportTopic());
        }

        if (state.isState(ShareToolsState.flag_not_interest)) {
            items.add(notInterest());
        }

        if (state.isState(ShareToolsState.flag_resend)) {
            items.add(resend());
        }

        if (state.isState(ShareToolsState.flag_delete)) {
            items.add(delete());
        }

        if (state.isState(ShareToolsState.flag_download)) {
            items.add(download());
        }

        if (state.isState(ShareToolsState.flag_anonymous)) {
            items.add(anonymous());
        }

        if (state.isState(ShareToolsState.flag_forbid)) {
            items.add(forbid());
        }

        if (state.isState(ShareToolsState.flag_remove)) {
            items.add(remove());
        }

        if (state.isState(ShareToolsState.flag_block)) {
            items.add(block());
        }

        if (state.isState(ShareToolsState.flag_top)) {
            items.add(top(false));
        }

        if (state.isState(ShareToolsState.flag_top_canccel)) {
            items.add(top(true));
        }
        if (state.isState(ShareToolsState.flag_fake)) {
            items.add(fake());
        }
        if(state.isState(ShareToolsState.flag_black_list_manage)){
            items.add(black_list_manage());
        }
        if(state.isState(ShareToolsState.flag_resign_master)){
            items.add(resign_master());
        }

        return items;
    }

    /**
     * 初始化分享平台信息
     *
     * @param state：分享平台状态集合
     */
    static List<QbShareItem> getSharePlatformItems(SharePlatformState state) {
        // Logs the state the same way as the tools list; a null state fails here with
        // NullPointerException.
        LogUtil.i("qsbk.share", "分享平台：" + state.toString());
        List<QbShareItem> items = new ArrayList<>();

        // The checks run in flag order 0 to 6, so the result follows that order. The result codes
        // are not sequential: the seven platforms in this order map to 4, 8, 3, 10, 1, 9 and 15.
        if (state.isState(SharePlatformState.flag_wx_session)) {
            items.add(wxSession());
        }
        if (state.isState(SharePlatformState.flag_wx_timeline)) {
            items.add(wxTimeline());
        }

        if (state.isState(SharePlatformState.flag_state_qq)) {
            items.add(qq());
        }

        if (state.isState(SharePlatformState.flag_state_qzone)) {
            items.add(qzone());
        }

        if (state.isState(SharePlatformState.flag_state_weibo)) {
            items.add(weibo());
        }

        if (state.isState(SharePlatformState.flag_state_chat)) {
            items.add(chat());
        }

        if (state.isState(SharePlatformState.flag_state_qyq)) {
            items.add(qyq());
        }

        return items;
    }

    /**
     * Each factory method returns a new instance on every call; none of them caches an item.
     */
    private static QbShareItem wxSession() {
        return of(ShareItemIcon.wx_session, ShareItemPlatformTitle.wx_session, 4);
    }

    private static QbShareItem wxTimeline() {
        return of(ShareItemIcon.wx_timeline, ShareItemPlatformTitle.wx_timeline, 8);
    }

    private static QbShareItem qq() {
        return of(ShareItemIcon.qq, ShareItemPlatformTitle.qq, 3);
    }

    private static QbShareItem qzone() {
        return of(ShareItemIcon.qzone, ShareItemPlatformTitle.qzone, 10);
    }

    private static QbShareItem weibo() {
        return of(ShareItemIcon.weibo, ShareItemPlatformTitle.weibo, 1);
    }

    private static QbShareItem chat() {
        return of(ShareItemIcon.chat, ShareItemPlatformTitle.chat, 9);
    }

    private static QbShareItem qyq() {
        return of(ShareItemIcon.qyq, ShareItemPlatformTitle.qyq, 15);
    }

    private static QbShareItem resend() {
        return of(ShareItemIcon.resend, ShareItemToolTitle.resend, 103);
    }

    /**
     * One factory covers both collect states: cancel selects the collected icon and the cancel
     * title, while the result code stays 6 either way.
     */
    private static QbShareItem collect(boolean cancel) {
        if (cancel) {
            return of(ShareItemIcon.collected, ShareItemToolTitle.collect_cancel, 6);
        }
        return of(ShareItemIcon.collect, ShareItemToolTitle.collect, 6);
    }

    private static QbShareItem report() {
        return of(ShareItemIcon.report, ShareItemToolTitle.report, 7);
    }

    private static QbShareItem reportTopic() {
        return of(ShareItemIcon.report, ShareItemToolTitle.report_topic, 20);
    }

    /**
     * Copy link and copy text share the copy icon and code 5 and differ only in title.
     */
    private static QbShareItem copyLink() {
        return of(ShareItemIcon.copy, ShareItemToolTitle.copy_link, 5);
    }

    private static QbShareItem copyText() {
        return of(ShareItemIcon.copy, ShareItemToolTitle.copy_text, 5);
    }

    private static QbShareItem delete() {
        return of(ShareItemIcon.delete, ShareItemToolTitle.delete, 11);
    }

    private static QbShareItem download() {
        return of(ShareItemIcon.download, ShareItemToolTitle.download, 12);
    }

    private static QbShareItem anonymous() {
        return of(ShareItemIcon.anonymous, ShareItemToolTitle.anonymous, 13);
    }

    private static QbShareItem forbid() {
        return of(ShareItemIcon.forbid, ShareItemToolTitle.forbid, 14);
    }

    private static QbShareItem notInterest() {
        return of(ShareItemIcon.not_interest, ShareItemToolTitle.notInterest, 16);
    }

    private static QbShareItem remove() {
        return of(ShareItemIcon.remove, ShareItemToolTitle.remove, 18);
    }

    private static QbShareItem block() {
        return of(ShareItemIcon.block, ShareItemToolTitle.block, 19);
    }

    /**
     * Unlike collect, both top variants use the same icon; only the title changes, and the code
     * stays 17.
     */
    private static QbShareItem top(boolean cancel) {
        if (cancel) {
            return of(ShareItemIcon.top, ShareItemToolTitle.top_cancel, 17);
        }
        return of(ShareItemIcon.top, ShareItemToolTitle.top, 17);
    }

    /**
     * Save reuses the download icon and download's code 12, so the two items differ only in title.
     */
    private static QbShareItem save() {
        return of(ShareItemIcon.download, ShareItemToolTitle.save, 12);
    }

    private static QbShareItem fake() {
        return of(ShareItemIcon.fake, ShareItemToolTitle.fake, 21);
    }

    private static QbShareItem black_list_manage(){
        return of(ShareItemIcon.black_list_manage, ShareItemToolTitle.black_list_manage, 22);
    }

    private static QbShareItem resign_master(){
        return of(ShareItemIcon.resign_master, ShareItemToolTitle.resign_master, 23);
    }

    /**
     * Fields declared in an annotation type are implicitly public static final. The factories read
     * them as plain ints, and the annotation marks fields and parameters that hold one of these
     * drawable ids.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareItemIcon {

        int wx_session = R.drawable.share_item_wx_py;
        int wx_timeline = R.drawable.share_item_wx_pyq;
        int qq = R.drawable.share_item_qq;
        int qzone = R.drawable.share_item_qzone;
        int weibo = R.drawable.share_item_sina;
        int chat = R.drawable.share_item_chat;
        int report = R.drawable.share_item_report;
        int copy = R.drawable.share_item_copy;
        int delete = R.drawable.share_item_delete;
        int collect = R.drawable.share_item_collect;
        int collected = R.drawable.share_item_collected;
        int qyq = R.drawable.share_item_qyq;
        int download = R.drawable.share_item_download;
        int not_interest = R.drawable.share_item_not_interest;
        int resend = R.drawable.share_item_resend;
        int anonymous = R.drawable.share_item_anonymous;
        /**
         * forbid, fake and black_list_manage all reuse the report drawable, so they look alike in
         * the panel and are told apart only by title.
         */
        int forbid = R.drawable.share_item_report;
        int remove = R.drawable.share_item_remove;
        int block = R.drawable.share_item_block;
        int top = R.drawable.share_item_top;
        int fake = R.drawable.share_item_report;
        int black_list_manage = R.drawable.share_item_report;
        int resign_master = R.drawable.share_item_resign_master;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareItemPlatformTitle {
        String wx_session = "微信";
        String wx_timeline = "朋友圈";
        String qq = "QQ";
        String qzone = "QQ空间";
        String weibo = "微博";
        String chat = "糗友/群";
        String qyq = "动态";
    }

    /**
     * Titles for tool items; the factory methods choose between paired titles such as collect and
     * collect_cancel, while the icon and code may stay shared.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareItemToolTitle {
        String report = "举报";
        String report_topic = "举报话题";
        String copy = "复制";
        String copy_link = "复制链接";
        String copy_text = "复制文字";
        String delete = "删除";
        String collect = "收藏";
        String collect_cancel = "取消收藏";
        String notInterest = "不感兴趣";
        String download = "下载";
        String save = "保存";
        String anonymous = "匿名";
        String forbid = "封禁";
        String publish = "发动态";
        String resend = "重新投稿";
        String remove = "移除";
        String block = "屏蔽";
        String top = "置顶";
        String top_cancel = "取消置顶";
        String fake = "隐藏";
        String black_list_manage = "屏蔽管理";
        String resign_master = "辞职题主";
    }

    /**
     * Each constant is the argument passed to isState for one tool. The numbers are not
     * consecutive, and the list order comes from the check order in getShareToolsItems, not from
     * these values.
     */
    public static class ShareToolsState extends State {
        public static int flag_copy_link = 0;
        /**
         * Derived from the neighbouring flag, so with flag_copy_link at 0 this evaluates to 1;
         * likewise flag_collect_cancel is 2 + 1 = 3, and both are fixed when the class
         * initialises.
         */
        public static int flag_copy_text = flag_copy_link + 1;
        public static int flag_collect = 2;
        public static int flag_collect_cancel = flag_collect + 1;
        public static int flag_save = 4;
        public static int flag_report = 6;
        public static int flag_report_topic = 7;
        public static int flag_not_interest = 8;
        public static int flag_publish = 10;
        public static int flag_resend = 12;
        public static int flag_delete = 14;
        public static int flag_download = 16;
        public static int flag_anonymous = 18;
        public static int flag_forbid = 20;
        public static int flag_remove = 22;
        public static int flag_block = 24;
        public static int flag_top = 26;
        public static int flag_top_canccel = 27;
        public static int flag_fake = 28;        // 将内容设置为隐藏
        public static int flag_black_list_manage = 30;   // 黑名单管理
        public static int flag_resign_master = 32;//辞职题主

        /**
         * Returns a new instance on each call; callers set flags on it before passing it to
         * getShareToolsItems.
         */
        public static ShareToolsState newState() {
            return new ShareToolsState();
        }
    }

    /**
     * Platform flags run consecutively from 0 to 6, which is the same order in which
     * getSharePlatformItems checks them.
     */
    public static class SharePlatformState extends State {
        public static int flag_wx_session = 0;
        public static int flag_wx_timeline = 1;
        public static int flag_state_qq = 2;
        public static int flag_state_qzone = 3;
        public static int flag_state_weibo = 4;
        public static int flag_state_chat = 5;
        public static int flag_state_qyq = 6;

        public static SharePlatformState newState() {
            return new SharePlatformState();
        }

        /**
         * Calls setState with each of the seven flags that getSharePlatformItems checks, in the
         * same order, so it is the single call for requesting every platform.
         */
        public void allFlags() {
            setState(flag_wx_session);
            setState(flag_wx_timeline);
            setState(flag_state_qq);
            setState(flag_state_qzone);
            setState(flag_state_weibo);
            setState(flag_state_chat);
            setState(flag_state_qyq);
        }
    }

}
