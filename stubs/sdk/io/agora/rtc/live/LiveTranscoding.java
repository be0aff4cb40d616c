// Stand-in for the Agora RTC 2.x SDK's CDN transcoding layout.
package io.agora.rtc.live;

import java.util.ArrayList;
import java.util.List;

public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_32000(32000), TYPE_44100(44100), TYPE_48000(48000);

        private final int mValue;

        AudioSampleRateType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1;
        public int audioChannel;
    }

    public int width = 360;
    public int height = 640;
    public int videoBitrate = 400;
    public int videoFramerate = 15;
    public AudioSampleRateType audioSampleRate = AudioSampleRateType.TYPE_44100;
    private final ArrayList<TranscodingUser> mUsers = new ArrayList<>();

    public void setUsers(List<TranscodingUser> users) {
        mUsers.clear();
        if (users != null) {
            mUsers.addAll(users);
        }
    }

    public ArrayList<TranscodingUser> getUsers() {
        return mUsers;
    }
}
