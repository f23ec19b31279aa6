/*
 * Static helpers layered over the support library's CommonUtils: cache size reporting and
 * clearing, network checks, APK and ROM detection, and text formatting for byte sizes, durations,
 * clock times and relative times. Cache size and cache clearing both cover the internal cache
 * directory and, only while external storage is mounted, the external one, through the recursive
 * getDirSize and deleteRecursively helpers. Relative-time output falls back to the shared
 * DATE_FORMAT for older timestamps. Several methods swallow failures and return a fallback such as
 * false, null, 0 or a partial sum instead of throwing.
 */
package com.valrara.beautiful.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.EmoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class CommonUtils extends com.support.libs.utils.CommonUtils {

    /**
     * Shared year.month.day formatter used by formatRelativeTime for timestamps too old to show as
     * a relative phrase; it formats in the default time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * 判断apk是否有效
     */
    public static boolean isValidApk(Context context, String apkPath) {
        // Any failure while reading the archive leaves the result false; an APK counts as valid
        // only when both its package info and its applicationInfo can be read.
        boolean result = false;
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                if (packageInfo.applicationInfo != null) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断是否是Miui系统
     */
    public static boolean isMiui() {
        // A null or empty value, which getSystemProperty yields when the command fails or the
        // property is unset, means not MIUI.
        String miuiName = getSystemProperty("ro.miui.ui.version.name");

        return !TextUtils.isEmpty(miuiName);
    }

    /**
     * 读取系统配制属性
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command in a child process and keeps only the first line of
            // its output; an IOException returns null, and output with no lines also gives null
            // from readLine.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * 获取缓存文件的大小，并装换为可视化的文字
     */
    public static String getCacheSizeText(Context context) {
        // Adds the external cache only while storage is mounted, then formats the total, so 1536
        // bytes overall becomes "1.50KB".
        long size = getDirSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            size += getDirSize(context.getExternalCacheDir());

        return formatSize(size);
    }

    /**
     * 表情转换
     */
    public static SpannableString toExpressionText(Context context, String content, int size) {
        return EmoUtils.parseExpression(context, content, size);
    }

    /**
     * 获取文件大小，文件不存在时创建该文件
     */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        // The stream's available() count is taken as the size; a missing file is created empty and
        // reported as 0, and an IOException from opening or creating it propagates to the caller.
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 清除应用的缓存目录
     */
    public static void clearCache(Context context) {
        // Each cache directory is removed together with its contents, because deleteRecursively
        // deletes its argument after its children; the boolean results are ignored.
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            deleteRecursively(context.getExternalCacheDir());

    }

    private static boolean deleteRecursively(File file) {
        // Children are removed first because File.delete fails on a non-empty directory; the first
        // child that cannot be deleted stops the walk and returns false, leaving the remaining
        // entries in place.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File subFile = new File(file, children[i]);
                boolean success = deleteRecursively(subFile);
                if (!success) {
                    return false;
                }
            }
        }
        // A null file, for example when the external cache directory is unavailable, is skipped.
        return file != null && file.delete();
    }

    /**
     * 取得目录的大小
     */
    public static long getDirSize(File dir) {
        long result = 0;
        try {
            // Any exception, for example from a null dir or a null listing of an unreadable
            // directory, is printed and ends the walk, returning whatever was summed up to that
            // point.
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 递归计算其内容的总大小
                if (fileList[i].isDirectory()) {
                    result = result + getDirSize(fileList[i]);
                } else {
                    // 计算目录下的所有文件大小
                    result = result + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Divides by 1024 per unit and stops at the first unit whose value is below 1, rounding
     * half-up to two decimals: 1536 gives kiloByte 1.5 and megaByte under 1, so "1.50KB"; values
     * under 1024 are returned unrounded, such as "500.0Byte".
     */
    public static String formatSize(double fileS) {
        double kiloByte = fileS / 1024.0;
        if (kiloByte < 1) {
            return fileS + "Byte";
        }
        double megaByte = kiloByte / 1024.0;
        if (megaByte < 1) {
            // Double.toString supplies the short decimal text of the value, so rounding acts on
            // 1.5 rather than on its binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));

            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }

    /**
     * 获取当前网络状态
     *
     * @return 1为WIFI,2为其他任意可用网络，0为不可用
     */
    public static int getNetworkType(Context context) {
        // Wi-Fi is tested first, so a connected Wi-Fi network returns 1 even though
        // isNetworkAvailable would also report it as available.
        if (isWifiConnected(context)) {
            return 1;
        } else if (isNetworkAvailable(context)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Available means an active network exists that is both connected and in the CONNECTED
            // state; a missing ConnectivityManager gives false.
            return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
        } else
            return false;
    }

    /**
     * wifi是否可用
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports not connected if the device has no Wi-Fi network info.
        return info != null && info.isConnected();
    }

    /**
     * 格式化持续时间
     */
    public static String formatDuration(int milliseconds) {
        String durationloc;
        // Non-positive durations and anything of 24 hours or more become "00:00"; otherwise
        // 3,725,000 ms gives 3725 s, so hours 1, minutes 2, seconds 5 and "1:02:05", while 65,000
        // ms has no hours and gives "01:05".
        if (milliseconds <= 0 || milliseconds >= 24 * 60 * 60 * 1000) {
            durationloc = "00:00";
        } else {
            int totalSeconds = milliseconds / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            StringBuilder formatBuilder = new StringBuilder();
            Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
            if (hours > 0)
                durationloc = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            else
                durationloc = formatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return durationloc;
    }

    /**
     * 格式化相对时间
     */
    public static String formatRelativeTime(long timestamp) {
        // A zero timestamp yields an empty string.
        if (timestamp == 0)
            return "";
        try {
            long cha = System.currentTimeMillis() - timestamp;
            // Anything older than 30 days, which includes the one-year case, is shown as an
            // absolute date; beyond 24 hours whole days are shown only up to 3, so 2.5 days gives
            // "2天前" and 4 days gives the date.
            if (cha > 1000l * 60 * 60 * 24 * 365)
                return DATE_FORMAT.format(timestamp);

            // 30天
            if (cha > 1000l * 60 * 60 * 24 * 30)
                return DATE_FORMAT.format(timestamp);

            // 24小时
            if (cha > 1000 * 60 * 60 * 24) {
                long day = cha / (1000 * 60 * 60 * 24);
                if (day > 3)
                    return DATE_FORMAT.format(timestamp);
                else
                    return day + "天前";
            }

            // Within a day the gap is truncated to whole hours or minutes, so 90 minutes gives
            // "1小时前"; a gap of one minute or less, including a timestamp in the future, gives
            // "1分钟前".
            if (cha > 60 * 60 * 1000) {
                return (cha / (60 * 60 * 1000)) + "小时前";
            }
            if (cha > 60 * 1000) {
                return (cha / (60 * 1000)) + "分钟前";
            }
            return "1分钟前";

        } catch (Exception e) {
            // Any exception while computing the relative text falls back to the absolute date.
            return DATE_FORMAT.format(timestamp);
        }
    }

    /**
     * 返回格式化的时间 如 2点5分 返回02:05
     */
    public static String formatClock(long hours, long minutes) {
        // Pads each part only when it is below 10, so (2, 5) gives "02:05"; values of 100 or more
        // keep all their digits.
        String hoursStr = String.valueOf(hours);
        String minutesStr = String.valueOf(minutes);
        hoursStr = hours < 10 ? "0" + hoursStr : hoursStr;
        minutesStr = minutes < 10 ? "0" + minutesStr : minutesStr;
        return hoursStr + ":" + minutesStr;
    }

    /**
     * 取字符串前两位作为年份，返回该年1月1日的时间戳（00-10 视为 20xx，其余视为 19xx）
     */
    public static long parseDateToMillis(String date) {
        Date datetime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the first two characters are read; substring throws for shorter strings and
        // parseInt throws for non-digits, and the result is midnight of that year in the default
        // time zone.
        String year = date.substring(0, 2);
        String maxtime = "19" + year + "-01-01 00:00:00";
        if (Integer.parseInt(year) >= 0 && Integer.parseInt(year) <= 10) {
            maxtime = "20" + year + "-01-01 00:00:00";
        }
        try {
            datetime = sdf.parse(maxtime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return datetime.getTime();
    }

    /**
     * 格式化年份
     */
    public static String formatYearSuffix(long time) {
        Date date = new Date(time);
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // With a four-digit year the formatted text is 19 characters, so characters 2 and 3 give
        // the two-digit year and a time whose year ends in 90 becomes "90后"; any other length
        // keeps the whole formatted text before "后".
        String sdfdate = sdf.format(date);
        if (sdfdate.length() == 19) {
            String year = sdfdate.substring(2, 4);
            sdfdate = year;
        }
        String maxtime = sdfdate + "后";
        return maxtime;
    }

    /**
     * 监测程序应用是否在后台
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the entry whose process name equals the package name is checked; just
        // IMPORTANCE_BACKGROUND counts as background, any other importance counts as foreground,
        // and no matching entry returns false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


}
