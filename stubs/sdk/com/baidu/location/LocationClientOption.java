// Stand-in for Baidu location's request options.
package com.baidu.location;

/**
 * Only stored: stub requests ignore them; Baidu's client applies them.
 */
public class LocationClientOption {
    String mAddrType;
    boolean mIsNeedAddress;
    String mProdName;
    String mCoorType;
    int mTimeOut;

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setProdName(String prodName) {
        mProdName = prodName;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }
}
