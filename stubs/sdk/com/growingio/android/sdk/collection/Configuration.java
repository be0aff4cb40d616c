// Stand-in for the GrowingIO SDK start configuration.
package com.growingio.android.sdk.collection;

public class Configuration {

    private boolean mTrackAllFragments;
    private String mChannel;
    private boolean mDebugMode;

    public Configuration trackAllFragments() {
        mTrackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }
}
