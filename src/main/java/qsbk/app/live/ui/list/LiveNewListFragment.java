/*
 * Lists newly started live rooms from the new list endpoint, with the tab index "newlist".
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;

public class LiveNewListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_NEW_LIST;
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }

}
