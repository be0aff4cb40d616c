/*
 * Lists hot live rooms using the hot list endpoint, reporting the tab index "livelist".
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;

public class LiveHotListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_HOT_LIST;
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }

}
