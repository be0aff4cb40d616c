package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtils {

    /**
     * From ten thousand on, in units of 万 with one decimal.
     */
    public static String formatNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return new BigDecimal(num).divide(new BigDecimal(10000), 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "万";
    }

    public static String formatCoupon(long coupon) {
        return formatNum(coupon);
    }

    public static String formatGuardNum(int num) {
        return num > 99 ? "99+" : String.valueOf(num);
    }
}
