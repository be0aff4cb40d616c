/*
 * Lists audio rooms: fetches from the audio list endpoint and reports the tab index "audiolist".
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;

public class LiveAudioListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_AUDIO_LIST;
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }
}
