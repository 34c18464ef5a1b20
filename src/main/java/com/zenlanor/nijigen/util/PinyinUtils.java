/*
 * Maps a city's pinyin to the letter group it is listed under in the city index.
 */
package com.zenlanor.nijigen.util;

import android.text.TextUtils;

import java.util.Locale;

public final class PinyinUtils {

    private PinyinUtils() {}

    /**
     * The index letter of a city's pinyin: the header rows' "0" and "1" give "定位" and "热门",
     * the labels of the side letter bar; otherwise the upper-case first letter, or "#".
     */
    public static String getLetter(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        if ("0".equals(pinyin)) {
            return "定位";
        }
        if ("1".equals(pinyin)) {
            return "热门";
        }
        // Upper-casing with Locale.US keeps a Turkish default locale from turning "i" into a
        // dotted capital. Digits other than the two markers, and non-Latin first characters, are
        // grouped under "#".
        String first = pinyin.substring(0, 1).toUpperCase(Locale.US);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }
}
