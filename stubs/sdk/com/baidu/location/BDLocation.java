// Stand-in for Baidu location's result value.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private int mLocType = TypeCriteriaException;
    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    private String mProvince;
    private String mCity;
    private String mDistrict;

    public BDLocation() {
    }

    BDLocation(int locType, double latitude, double longitude, String province, String city, String district) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mProvince = province;
        mCity = city;
        mDistrict = district;
    }

    public int getLocType() {
        return mLocType;
    }

    public void setLocType(int locType) {
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
