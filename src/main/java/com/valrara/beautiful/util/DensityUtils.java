/*
 * Static helpers: isToday and isYesterday both delegate to isDaysAgo, which compares calendar days
 * in the default time zone, while parseCount and formatPoints turn server strings into ints and
 * fall back to 0.
 */
package com.valrara.beautiful.util;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * 日期、数字的小工具：签到日期判断，阅读数、美分的解析
 */
public class DensityUtils {

    /**
     * 时间戳（毫秒）是否是今天
     */
    public static boolean isToday(long time) {
        return isDaysAgo(time, 0);
    }

    /**
     * 时间戳（毫秒）是否是昨天
     */
    public static boolean isYesterday(long time) {
        return isDaysAgo(time, 1);
    }

    /**
     * Moves now back by days and compares year plus day-of-year, ignoring time of day;
     * Calendar.add rolls the year, so on a year's first day yesterday matches the previous year's
     * last day.
     */
    private static boolean isDaysAgo(long time, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 阅读数、点赞数转成数字，空或不是数字时为0
     */
    public static int parseCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        try {
            // Trims first, so " 12 " gives 12; "1.2k" or a value beyond int range throws and gives
            // 0.
            return Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 服务器返回的美分转成整数（可能带小数），空或不是数字时为0
     */
    public static int formatPoints(String points) {
        if (TextUtils.isEmpty(points)) {
            return 0;
        }
        try {
            // The cast truncates toward zero: "12.8" gives 12, "-3.7" gives -3; values beyond int
            // range clamp to Integer.MAX_VALUE or MIN_VALUE.
            return (int) Double.parseDouble(points.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
