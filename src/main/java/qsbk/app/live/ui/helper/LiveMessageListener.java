/*
 * Callbacks through which the room's animation layouts hand messages back to the room, ask whether
 * message load is too high, and report gift animations, lucky rewards, barrage and avatar clicks,
 * and family entry effects.
 */
package qsbk.app.live.ui.helper;

import android.graphics.Point;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * What the room's animation layouts report back to the room.
 */
public interface LiveMessageListener {
    void receiveMessageAndRefreshUI(LiveMessage message);

    boolean isMessageOverloadOrLowDevice();

    boolean isMessageOverload();

    void onShowSmallGiftAnim(LiveGiftMessage giftMessage);

    void onShowSpecialAnimWhenMeetACertainNumber(Point fromPoint, long giftId);

    void onShowLuckyReward(Point fromPoint, LiveGiftMessage liveGiftMessage);

    void onGlobalBarrageClicked(LiveMessage message);

    void onAnimAvatarClick(User user);

    void onFamilyEnterEffect(LiveEnterMessage msg);
}
