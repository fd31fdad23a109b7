/*
 * Rounds numeric text or doubles to at most one decimal place with one shared DecimalFormat, and
 * treats text that is not a number as 0.
 */
package com.Android.elecfeeinfosystem.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MathUtil {

    static DecimalFormat decimal = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));// 保留小数点后一位，小数点固定为"."

    public static String toFixString(String src) {

        double tmp = 0;
        try {
            // Only NumberFormatException is caught, so a null src still throws.
            tmp = Double.parseDouble(src);
        } catch (NumberFormatException e) {
        }

        return decimal.format(tmp);

    }

    public static double toFixDouble(String src) {

        double tmp = 0;
        try {
            tmp = Double.parseDouble(src);
        } catch (NumberFormatException e) {
        }

        // Formatting and then parsing back does the rounding: 12.34 becomes 12.3 and 5.0 becomes
        // 5. The US symbols keep the point readable by parseDouble.
        return Double.parseDouble(decimal.format(tmp));
    }

    public static double toFixDouble(double src) {
        return Double.parseDouble(decimal.format(src));
    }
}
