/*
 * A playback failure counted in a static counter: on every third fatalPlus call the counter resets
 * to 0, and if that call's exception has type 0, the factory's player type is also set to 1.
 */
package qsbk.app.business.media.common.exception;

import qsbk.app.business.media.common.QBPlayerFactory;

/***
 * 致命错误累计3次后 切换播放器类型
 */
public class PlayerFatalException extends IQBPlayException {
    public static volatile int fatalCount;
    public static void fatalPlus(PlayerFatalException exp) {
        fatalCount++;
        if (fatalCount >= 3) {
            if (exp.type == 0) {
                QBPlayerFactory.setCurrentPlayerType(1);
            }
            fatalCount = 0;
        }
    }

    public PlayerFatalException(int type, String readableMsg, String internalMsg) {
        super(type, readableMsg, internalMsg);
    }


    public PlayerFatalException(int type, String readableMsg) {
        super(type, readableMsg);
    }
}
