/*
 * Keeps the device awake and the lock screen out of the way during playback. The constructor
 * creates a full wake lock that also turns the screen on, plus a keyguard lock.
 * handleWakeLock(true) acquires both, and handleWakeLock(false) releases both. Either lock stays
 * null when its system service is unavailable, and then each step skips it.
 */
package qsbk.app.live.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class PowerUtils {
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public PowerUtils(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "qb:VideoWakelock");
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            keyguardLock = keyguardManager.newKeyguardLock("VideoKeyguardLock");
        }
    }

    private void acquire() {
        if (wakeLock != null) {
            // Timed acquire of 10*60*1000 = 600,000 ms, so the wake lock lapses after ten minutes
            // even if release is never called.
            wakeLock.acquire(10*60*1000L);
        }

        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }

    }

    private void release() {
        // isHeld prevents releasing a lock that is not held, for example on a false call before
        // any true call or after the timeout has lapsed.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (keyguardLock != null) {
            // Re-enabled on every release, whether or not the keyguard was disabled before.
            keyguardLock.reenableKeyguard();
        }

    }

    /**
     * Keeps the screen on and the keyguard off while playing; releases both otherwise.
     */
    public void handleWakeLock(boolean isPlaying) {
        if (isPlaying) {
            acquire();
        } else {
            release();
        }
    }
}
