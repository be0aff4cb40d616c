// Stand-in for the Agora RTC 2.x SDK's media IO enums.
package io.agora.rtc.mediaio;

public class MediaIO {

    public enum BufferType {
        BYTE_BUFFER(1), BYTE_ARRAY(2), TEXTURE(3);

        private final int mValue;

        BufferType(int value) {
            mValue = value;
        }

        public int intValue() {
            return mValue;
        }
    }

    public enum PixelFormat {
        I420(1), NV21(3), RGBA(4), TEXTURE_2D(10), TEXTURE_OES(11);

        private final int mValue;

        PixelFormat(int value) {
            mValue = value;
        }

        public int intValue() {
            return mValue;
        }
    }
}
