package qsbk.app.im.voice;

import java.io.File;

import qsbk.app.QsbkApp;

/**
 * Where chat voice clips are kept: a folder in the app's files.
 */
public class VoiceManager {

    public static String getDir() {
        File dir = new File(QsbkApp.mContext.getFilesDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
