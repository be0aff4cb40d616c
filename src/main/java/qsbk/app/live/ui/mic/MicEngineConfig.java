/*
 * Mutable RTC session settings; reset clears only the channel, keeping profile, role and uid.
 */
package qsbk.app.live.ui.mic;

public class MicEngineConfig {
    public String mChannel;
    public int mVideoProfile;
    public int mClientRole;
    public int mUid;

    public void reset() {
        mChannel = null;
    }

    MicEngineConfig() {}
}
