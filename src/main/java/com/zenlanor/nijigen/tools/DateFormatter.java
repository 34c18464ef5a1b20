/*
 * Turns epoch milliseconds into display texts: either a given pattern, or a relative age that
 * falls back to a month-day or full date after a week. The release and comment variants share the
 * relative form.
 */
package com.zenlanor.nijigen.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Texts for the times the lists show, from epoch milliseconds. */
public final class DateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateFormatter() {}

    /**
     * millis is unboxed here, so a null value throws a NullPointerException.
     */
    public static String format(Long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前" within a week, then "MM-dd" this year, else "yyyy-MM-dd". */
    public static String formatTime(long millis) {
        // Ages are floored. For 90 minutes, diff is 5,400,000 ms, which is past HOUR, so 5,400,000
        // / 3,600,000 = 1 gives "1小时前". A time in the future gives a negative diff and lands in
        // the first branch.
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // The year is compared in the default time zone. Creating a new SimpleDateFormat on each
        // call keeps callers on different threads from sharing one instance.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatReleaseDate(long millis) {
        return formatTime(millis);
    }

    public static String formatCommentTime(long millis) {
        return formatTime(millis);
    }
}
