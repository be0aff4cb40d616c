package qsbk.app.circle;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Stands in for the microphone: a started recorder writes an AMR clip to its output file, as a device does. */
@Implements(MediaRecorder.class)
public class MicRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[32 * 50]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
