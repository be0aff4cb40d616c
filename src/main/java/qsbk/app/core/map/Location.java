/*
 * Serializable location fix with coordinates, region names, a result code and the time it was
 * saved; both coordinates hold NON_LOCATION until set.
 */
package qsbk.app.core.map;

import android.text.TextUtils;

import java.io.Serializable;

public class Location implements Serializable {
    // value of a coordinate that is not known
    public static final double NON_LOCATION = Double.MIN_VALUE;

    /**
     * NON_LOCATION is the smallest positive double, so a real coordinate of 0 still counts as
     * known.
     */
    public double latitude = NON_LOCATION;
    public double longitude = NON_LOCATION;
    public String province;
    public String city;
    public String district;
    public int code;
    public long time;

    public boolean isValid() {
        // A fix with both coordinates but an empty city is not valid.
        return latitude != NON_LOCATION && longitude != NON_LOCATION && !TextUtils.isEmpty(city);
    }

    @Override
    public String toString() {
        return "Location{" + latitude + "," + longitude + " " + province + " " + city + " " + district + '}';
    }
}
