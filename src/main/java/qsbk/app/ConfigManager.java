package qsbk.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import qsbk.app.utils.HttpClient;

/**
 * The install channel, read from the "channel" file in the app's files folder (written by the
 * host environment switch), "official" when there is none.
 */
public class ConfigManager {

    private static final String DEFAULT_CHANNEL = "official";
    private static final String PROMOTE_PREFIX = "promote_";
    private static ConfigManager sInstance;

    private String mChannel;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public String getChannel() {
        if (mChannel == null) {
            File file = new File(QsbkApp.getInstance().getFilesDir(), "channel");
            try (FileInputStream in = new FileInputStream(file)) {
                mChannel = HttpClient.readStream(in).trim();
            } catch (IOException e) {
                mChannel = DEFAULT_CHANNEL;
            }
        }
        return mChannel;
    }

    /**
     * A promotion channel shows its partner's mark on the splash screen.
     */
    public boolean isPromoteChannel() {
        return getChannel().startsWith(PROMOTE_PREFIX);
    }
}
