/*
 * Static checks on a NativeMediaADData: video means pattern type 2, three-image means type 3, and
 * directClick is true for non-app ads or for app status 1 or 8.
 */
package qsbk.app.ad.feedsad.gdtad;

import com.qq.e.ads.nativ.NativeMediaADData;

public class GdtAdUtils {

    public static final boolean isVideoAD(NativeMediaADData ad) {
        return ad.getAdPatternType() == 2;
    }
    public static final boolean isThreeImage(NativeMediaADData ad) {
        return ad.getAdPatternType() == 3;
    }

    public static final boolean directClick(NativeMediaADData ad) {
        return ad.getAPPStatus() == 1 || ad.getAPPStatus() == 8 || !ad.isAPP();
    }

}
