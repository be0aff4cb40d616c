/*
 * Captures the current window into one bitmap and saves it as a PNG in a "screenshot" folder under
 * the app's external pictures directory. The texture view's current frame is drawn first, at its
 * position in the window, and the decor view's views are painted over it. Each outcome is reported
 * with a toast.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import qsbk.app.core.R;

public class ScreenShotUtils {

    /**
     * Saves the live picture with the room's views over it as a PNG in the pictures folder.
     */
    public static void takeLiveRoomScreenShot(Activity activity, TextureView textureView) {
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor view can still be zero-sized, and Bitmap.createBitmap throws for
        // a width or height of 0.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            ToastUtil.Short(R.string.screenshot_failed);
            return;
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        if (textureView != null && textureView.isAvailable()) {
            Bitmap frame = textureView.getBitmap();
            if (frame != null) {
                int[] location = new int[2];
                textureView.getLocationInWindow(location);
                // The frame goes in first so that decor.draw below paints the window's views on
                // top of it.
                canvas.drawBitmap(frame, location[0], location[1], null);
                // The frame is a separate copy from getBitmap, so it is released as soon as it has
                // been drawn.
                frame.recycle();
            }
        }
        decor.draw(canvas);
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot");
        if (!SdcardUtils.createFolder(dir.getAbsolutePath())) {
            ToastUtil.Short(R.string.screenshot_failed);
            return;
        }
        // The name comes from the current time in milliseconds, so two shots taken in the same
        // millisecond share one file.
        File file = new File(dir, "live_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The media scanner is told about the new file only after compress has written it.
            FileUtils.notifyMediaScannerScanFile(activity, file);
            ToastUtil.Short(R.string.screenshot_saved);
        } catch (Exception e) {
            LogUtils.e("ScreenShotUtils", "save " + e);
            ToastUtil.Short(R.string.screenshot_failed);
        } finally {
            // The finally block releases the bitmap after both a successful and a failed write.
            shot.recycle();
        }
    }
}
