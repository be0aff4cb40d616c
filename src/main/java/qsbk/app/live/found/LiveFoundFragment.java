/*
 * Gives the base live-tab list its request URL, formatting the fixed value 30 and currentPage into
 * LIVE_FOUND, plus a fixed scenario tag.
 */
package qsbk.app.live.found;

import qsbk.app.Constants;
import qsbk.app.live.hot.BaseLiveTabFragment;

public class LiveFoundFragment extends BaseLiveTabFragment {

    @Override
    public String getUrl() {
        return String.format(Constants.LIVE_FOUND, 30, currentPage);
    }

    @Override
    protected String getScenario() {
        return "discoverlist";
    }
}
