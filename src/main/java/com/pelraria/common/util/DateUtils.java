package com.pelraria.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：日期格式化与解析工具
 */
public class DateUtils {

    public static String formatDate(long dateMillis, boolean includeTime) {
        String pattern = getDatePattern(includeTime);
        return formatDateWithPattern(dateMillis, pattern);
    }

    public static String formatDateWithPattern(long dateMillis, String datePattern) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe.
        // Locale.CHINA fixes the symbols used.
        SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.CHINA);
        return format.format(new Date(dateMillis));
    }

    public static long parseDate(String date, boolean includeTime) {
        String pattern = getDatePattern(includeTime);
        return parseDateWithPattern(date, pattern);
    }

    /**
     * Unparseable text returns 0L, which callers cannot tell apart from the epoch.
     */
    public static long parseDateWithPattern(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The start of the current day in UTC+8 (28800000 ms ahead of UTC). For example, at 02:00 UTC
     * this gives 16:00 UTC the previous day, which is 00:00 in UTC+8. The device time zone is not
     * consulted.
     */
    public static long getTodayStart() {
        Date date = new Date();
        long currentTime = date.getTime();
        return currentTime - (currentTime + 28800000) % 86400000;
    }

    private static String getDatePattern(boolean includeTime) {
        return includeTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }
}
