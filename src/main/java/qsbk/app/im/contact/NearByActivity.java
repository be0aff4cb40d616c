/*
 * Lists users near the most recent cached location, loading the list once the base list screen has
 * set itself up.
 */
package qsbk.app.im.contact;

import android.os.Bundle;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.business.nearby.api.LocationCache;

/**
 * Users near the last known location.
 */
public class NearByActivity extends ContactUserListActivity {

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long LOCATION_MAX_AGE = 30 * 60 * 1000;

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_nearby_people);
    }

    @Override
    protected int getSourceType() {
        return 1;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A location older than LOCATION_MAX_AGE is not wanted; when the cache returns null, both
        // coordinates below fall back to 0.
        LocationCache.Location location = LocationCache.getInstance().getLocation(LOCATION_MAX_AGE);
        double lat = location == null ? 0 : location.latitude;
        double lng = location == null ? 0 : location.longitude;
        load(String.format(Constants.NEARBY_USERS, 1, lat, lng));
    }
}
