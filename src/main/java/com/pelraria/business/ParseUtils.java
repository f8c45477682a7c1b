package com.pelraria.business;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseUtils {

    /**
     * Null, "" and the literal text "null" all count as blank.
     */
    public static boolean isBlank(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * Blank or unparsable input yields defaultValue, e.g. parseInt("12a") returns 0. Numbers outside
     * the int range also fall back.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return isBlank(str) ? defaultValue : Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static long parseLong(String str) {
        return parseLongOrDefault(str, 0);
    }

    /**
     * Same rules as parseIntOrDefault, with the int default widened to long.
     */
    public static long parseLongOrDefault(String str, int defaultValue) {
        try {
            return isBlank(str) ? defaultValue : Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static Double parseDouble(String str) {
        return parseDoubleOrDefault(str, 0D);
    }

    public static Double parseDoubleOrDefault(String str, Double defaultValue) {
        try {
            if (isBlank(str)) {
                return defaultValue;
            }
            return Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Mirrors isBlank for output: null or "" becomes the text "null".
     */
    public static String orNullString(String str) {
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * 判断给定字符串是否为以1开头的11位手机号
     */
    public static boolean isPhoneNumber(String str) {
        // Input must not be null. Matches exactly eleven digits starting with 1; spaces, dashes or
        // a country prefix fail.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getString(int resource) {
        // Reads AppContext, so AppContext.init must have run first.
        return AppContext.getContext().getResources().getString(resource);
    }

    public static int getColor(int resource) {
        return ContextCompat.getColor(AppContext.getContext(), resource);
    }

    public static Drawable getDrawable(int resource) {
        return ContextCompat.getDrawable(AppContext.getContext(), resource);
    }

    public static boolean isCollectionEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
