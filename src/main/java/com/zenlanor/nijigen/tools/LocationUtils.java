/*
 * Shortens a located city and district to the form the city list uses as its key.
 */
package com.zenlanor.nijigen.tools;

import android.text.TextUtils;

public final class LocationUtils {

    private LocationUtils() {}

    /**
     * The located place as the city list names it: a county ("…县") by its own name, otherwise the
     * city without its "市" suffix, e.g. ("杭州市", "西湖区") gives "杭州".
     */
    public static String formatLocation(String city, String district) {
        // A county district takes priority over the city: a district "X县" gives "X" whatever the
        // city is.
        if (!TextUtils.isEmpty(district) && district.endsWith("县")) {
            return district.substring(0, district.length() - 1);
        }
        if (TextUtils.isEmpty(city)) {
            // With no city, a non-county district is returned as it is, and a null district gives
            // "".
            return district == null ? "" : district;
        }
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
