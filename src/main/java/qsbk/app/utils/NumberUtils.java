/*
 * Shortens counts for display. format0 and format1 divide by a ten-thousand unit and add the
 * suffix "w" with one decimal; format divides by thousands and adds "k".
 */
package qsbk.app.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
	private static final String[] THREDHOLD_DESCRIPTION = {"w"};
	private static final double[] THREDHOLD = {10000};



	public static String format0(int number) {
	    String result = "" + number;
	    int length = THREDHOLD.length;
        for (int i = 0; i < length; i++) {
            // With a single threshold, the last-entry branch always applies, so smart equals
            // number. For example, 12345 gives "1.2w", and 9999 stays "9999".
            double smart = (i != length -1) ? number + THREDHOLD[i] / 200 : number;
            if ( smart >= THREDHOLD[i]) {
                result = DECIMAL_FORMAT.format(smart/THREDHOLD[i]) + THREDHOLD_DESCRIPTION[i];
                break;
            }
        }
	    return result;
    }

	public static String format1(int number) {
        String string = "" + number;
        int length = THREDHOLD.length;
        for (int i = 0; i < length; i++) {
            if (number >= THREDHOLD[i]) {
                // Truncates rather than rounds: 15990 gives "1.5w".
                BigDecimal bd = new BigDecimal((double) number / THREDHOLD[i]).setScale(1, BigDecimal.ROUND_DOWN);
                string = bd + THREDHOLD_DESCRIPTION[i];
                break;
            }
        }
        return string;
    }

    public static String format(int number) {
        if (number > 1000) {
            // Keeps one decimal, truncated, only when the hundreds digit is non-zero. For example,
            // 1050 gives "1k", 1250 gives "1.2k", and 1000 itself is returned as "1000".
            BigDecimal b = new BigDecimal(number * 1.0f / 1000).setScale(number % 1000 <100 ? 0 : 1, BigDecimal.ROUND_DOWN);
            return b.toString() + "k";
        } else {
            return number + "";
        }
    }
}
