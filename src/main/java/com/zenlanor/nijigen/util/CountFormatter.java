/*
 * Shortens counts with the Chinese units 万 and 亿, showing at most one decimal place.
 */
package com.zenlanor.nijigen.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Counts as the lists show them: "9999", "1.2万", "3亿". */
public final class CountFormatter {

    private CountFormatter() {}

    public static String format(long count) {
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            // Truncates instead of rounding: 15,999 / 1000 = 15.999, floored to 15, then / 10 =
            // 1.5, giving "1.5万". 10,000 gives "1万" because the pattern 0.# drops a zero decimal.
            return format.format(Math.floor(count / 1000.0) / 10) + "万";
        }
        // Negative counts fall into the first branch and are printed as they are.
        return format.format(Math.floor(count / 10000000.0) / 10) + "亿";
    }

    public static String formatCount(long count) {
        return format(count);
    }
}
