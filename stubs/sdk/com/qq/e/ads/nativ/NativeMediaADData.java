// Stand-in for the GDT ads SDK's older native media ad data.
package com.qq.e.ads.nativ;

public interface NativeMediaADData {
    int getAdPatternType();

    int getAPPStatus();

    boolean isAPP();
}
