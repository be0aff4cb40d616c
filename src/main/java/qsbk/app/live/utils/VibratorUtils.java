/*
 * Plays or stops vibration patterns through the system vibrator, fetched from the application
 * context. On Android 8.0 and later it uses VibrationEffect, and before that the older pattern
 * call.
 */
package qsbk.app.live.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import qsbk.app.core.utils.AppUtils;

public class VibratorUtils {
    @SuppressLint("MissingPermission")
    public static void vibrator(long[] pattern, int repeat){
        Vibrator vibrator = getVibrator();
        // Both public methods do nothing when the service is unavailable.
        if(vibrator == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern,repeat));
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }

    @SuppressLint("MissingPermission")
    public static void cancel(){
        Vibrator vibrator = getVibrator();
        if(vibrator == null) return;

        vibrator.cancel();
    }

    private static Vibrator getVibrator(){
        AppUtils appUtils = AppUtils.getInstance();
        return (Vibrator)appUtils.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
