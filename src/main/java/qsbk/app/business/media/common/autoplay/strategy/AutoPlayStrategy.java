/*
 * Base for auto-play strategies: each subclass keeps the shared helper, says whether it can run
 * now, and picks the on-screen player to play, or null.
 */
package qsbk.app.business.media.common.autoplay.strategy;

import qsbk.app.business.media.common.autoplay.AutoPlayHelper;
import qsbk.app.business.media.video.PlayWidget;

/***
 * 呈现方式
 */
public abstract class AutoPlayStrategy {

    AutoPlayHelper helper;

    public AutoPlayStrategy(AutoPlayHelper helper) {
        this.helper = helper;
    }

    /*** 策略是否可用 */
    public abstract boolean isAutoPlayEnable();

    /*** 策略中刷新目标播放器, 如果没找到 则返回null */
    public abstract PlayWidget findTargetPlayWidgetOnScreen();
}
