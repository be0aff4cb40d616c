/*
 * Pages through circle posts near the user; each page's URL carries the page and the cached
 * latitude and longitude.
 */
package qsbk.app.qycircle.nearby;

import qsbk.app.Constants;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * Circle posts made near the user's last known place.
 */
public class NearbyCircleFragment extends CircleListFragment {

    @Override
    protected String getUrl(int page) {
        // The cache is reloaded before every page, so each request uses the latest stored
        // location.
        LocationHelper.loadCache();
        return String.format(Constants.CIRCLE_NEARBY_LIST, page, LocationHelper.getLatitude(), LocationHelper.getLongitude());
    }

    @Override
    protected String getEmptyTips() {
        return "附近还没有动态";
    }
}
