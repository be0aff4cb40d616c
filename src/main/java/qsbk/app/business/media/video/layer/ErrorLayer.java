package qsbk.app.business.media.video.layer;

/**
 * Contract for a view overlay that shows a playback error message, hides it and reports whether it
 * is showing.
 */
public interface ErrorLayer {

    /**
     * 显示出错信息
     * @param errMsg 错误信息
     */
    void showError(String errMsg);

    /**
     * 关闭出错信息
     */
    void dismiss();

    /**
     * 是否正在显示错误信息
     * @return true:正在显示
     */
    boolean isShow();

}
