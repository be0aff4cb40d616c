/*
 * Collects the fields of one ad statistics event and turns them into the property map FeedsAdStat2
 * reports. The network is read from HttpUtils when the object is built. Each setter returns this
 * for chaining, and toMap keys values by FeedsAdStat2's PARAM constants, leaving out any field
 * that is null or empty.
 */
package qsbk.app.ad.feedsad;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.utils.HttpUtils;

public class StatParams {

    public String mAdName;
    public String mAdType;
    public String mNetwork;
    public String mPos;
    public String mAdId;
    public String mBrowseType;

    public StatParams() {
        mNetwork = HttpUtils.getNetwork(QsbkApp.mContext);
    }

    public StatParams name(String name) {
        mAdName = name;
        return this;
    }

    public StatParams type(String type) {
        mAdType = type;
        return this;
    }

    /**
     * Stored as a decimal string, e.g. 5 becomes "5".
     */
    public StatParams pos(int pos) {
        mPos = pos + "";
        return this;
    }

    public StatParams pos(String pos) {
        mPos = pos;
        return this;
    }

    public StatParams adId(String adID) {
        mAdId = adID;
        return this;
    }

    /**
     * A null or empty type leaves the earlier value in place, while the other setters overwrite
     * with whatever is passed.
     */
    public StatParams browseType(String type) {
        if (!TextUtils.isEmpty(type)) {
            mBrowseType = type;
        }
        return this;
    }

    /**
     * Builds a new HashMap on each call, so changes to the returned map don't affect this object.
     */
    public Map<String, String> toMap() {

        HashMap<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(mAdName)) {
            map.put(FeedsAdStat2.PARAM_NAME, mAdName);
        }
        if (!TextUtils.isEmpty(mAdType)) {
            map.put(FeedsAdStat2.PARAM_TYPE, mAdType);
        }
        if (!TextUtils.isEmpty(mNetwork)) {
            map.put(FeedsAdStat2.PARAM_NET, mNetwork);
        }

        if (!TextUtils.isEmpty(mPos)) {
            map.put(FeedsAdStat2.PARAM_POS, mPos);
        }

        if (!TextUtils.isEmpty(mAdId)) {
            map.put(FeedsAdStat2.PARAM_ID, mAdId);
        }

        if (!TextUtils.isEmpty(mBrowseType)) {
            map.put(FeedsAdStat2.PARAM_BROWSE, mBrowseType);
        }
        return map;
    }
}
