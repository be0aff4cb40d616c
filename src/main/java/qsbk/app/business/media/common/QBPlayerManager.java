/*
 * Lazily created singleton that holds one shared player built by QBPlayerFactory, rebuilds it on
 * request, and maps a numeric type to that player or to FakePlayer.F.
 */
package qsbk.app.business.media.common;

import qsbk.app.business.media.video.FakePlayer;

public class QBPlayerManager {
    private static volatile QBPlayerManager sManager;
    private QBBasePlayer playerInstance;

    /**
     * Double-checked locking: the volatile field stops other threads from seeing a half-built
     * manager.
     */
    public static QBPlayerManager getInstance() {
        if (sManager == null) {
            synchronized (QBPlayerManager.class) {
                if (sManager == null) {
                    sManager = new QBPlayerManager();
                }
            }
        }
        return sManager;
    }

    public QBBasePlayer getPlayer() {
        if (playerInstance == null) {
            playerInstance  = QBPlayerFactory.createPlayer();
        }
        return playerInstance;
    }

    /**
     * The old player is stopped and released before it is dropped, and a new one is then built
     * from the factory's current type.
     */
    public void reCreatePlayer() {
        if (playerInstance != null) {
            playerInstance.stop();
            playerInstance.release();
            playerInstance = null;
        }
        getPlayer();
    }

    /**
     * Type 1 returns the shared player, type 2 the fake one, and any other value returns null.
     */
    public QBBasePlayer getPlayer(int type) {
        if (type == 1) {
            return getPlayer();
        }
        if (type == 2) {
            return FakePlayer.F;
        }
        return null;
    }


}
