/*
 * Declares the callbacks a share reports to, one per outcome, each tagged with the PlatformsType
 * that was targeted. PlatformsType pairs a display name with a short channel string that
 * getShareChannel returns. BaseShareListener lets callers implement only onSuccess: it forwards
 * onComplete there and ignores the other outcomes. DefaultShareListener shows toasts for success,
 * error and cancel.
 */
package qsbk.app.business.share.utils;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.utils.ToastUtil;

public interface ShareListener {
    void onComplete(PlatformsType platformsType);
    void onError(PlatformsType platformsType, String message);
    void onCancel(PlatformsType platformsType);
    void onAppNoInstalled(PlatformsType platformsType);

    enum PlatformsType {
        WX("微信", "wx_py"),
        WXTimeline("微信朋友圈", "wx_pyq"),
        QQ("QQ", "qq"),
        QZONE("QQ空间", "qzone"),
        SinaWb("新浪微博", "weibo"),
        QYCHAT("糗友/群", "qbim"),
        QYCIRCLE("糗友圈", "qyq"),
        ;

        /**
         * name is the display label returned by getName, and stat_name is what getShareChannel
         * returns; both are set once per constant.
         */
        String name;
        String stat_name;

        PlatformsType(String name, String stat_name) {
            this.name = name;
            this.stat_name = stat_name;
        }

        public String getName() {
            return name;
        }

        public String getShareChannel() {
            return stat_name;
        }
    }

    abstract class BaseShareListener implements ShareListener {

        @Override
        public void onError(PlatformsType platformsType, String message) {

        }

        @Override
        public void onAppNoInstalled(PlatformsType platformsType) {

        }

        @Override
        public void onCancel(PlatformsType platformsType) {

        }

        /**
         * Final, so completion always goes through onSuccess; subclasses override onSuccess
         * instead.
         */
        @Override
        public final void onComplete(PlatformsType platformsType) {
            onSuccess(platformsType);
        }

        public abstract void onSuccess(PlatformsType type);
    }

    class DefaultShareListener extends BaseShareListener {

        @Override
        public void onSuccess(PlatformsType type) {
            ToastUtil.Short(QsbkApp.getInstance().getString(R.string.toast_share_success));
        }

        @Override
        public void onError(PlatformsType platformsType, String message) {
            // An error shows the same cancel toast that onCancel shows.
            ToastUtil.Short(QsbkApp.getInstance().getString(R.string.toast_share_cancel));
        }

        @Override
        public void onCancel(PlatformsType platformsType) {
            ToastUtil.Short(QsbkApp.getInstance().getString(R.string.toast_share_cancel));
        }

        @Override
        public void onAppNoInstalled(PlatformsType platformsType) {

        }

        /**
         * Each call returns a new instance; nothing is cached or shared.
         */
        public static DefaultShareListener getShareListener() {
            return new DefaultShareListener();
        }

    }
}
