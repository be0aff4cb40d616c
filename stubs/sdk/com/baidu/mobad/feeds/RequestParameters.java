// Stand-in for Baidu mobads' native request parameters.
package com.baidu.mobad.feeds;

public class RequestParameters {
    private final int mWidth;
    private final int mHeight;
    private final boolean mConfirmDownloading;

    private RequestParameters(Builder builder) {
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mConfirmDownloading = builder.mConfirmDownloading;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class Builder {
        private int mWidth = 640;
        private int mHeight = 480;
        private boolean mConfirmDownloading;

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder confirmDownloading(boolean confirm) {
            mConfirmDownloading = confirm;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
