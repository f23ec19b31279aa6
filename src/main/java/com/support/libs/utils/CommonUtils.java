/*
 * Static helpers with no shared state apart from a hex digit table. They cover phone-number and
 * integer parsing, age and date formatting, view offset sums, screen metrics, JPEG saving and MD5
 * hashing. md5 feeds its digest through toHexString, and formatDay and getFileModifiedDate build
 * on formatDateZh.
 */
package com.support.libs.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * Indexed by a 4-bit nibble value from 0 to 15, so hex output is upper case.
	 */
	private static final char[] HEX_DIGITS={'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	public static boolean isPhoneNumber(String phoneNum){
		// Accepts exactly eleven characters: a leading 1, one character from the bracket class,
		// then nine digits. The anchors and matches() require the whole input to fit, so longer or
		// shorter strings fail.
		Pattern p = Pattern.compile("^1[1|2|3|4|5|6|7|8|9][0-9]\\d{8}$");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
	
	public static int getAge(long birthday) {
		// The current year and month are read before the same Calendar is moved to the birthday,
		// so the order of these steps matters.
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH);

		cal.setTimeInMillis(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);

		// Only years and months are compared; the day of the month is ignored. With zero-based
		// months, a birth month index of 4 and a current index of 2 give 2 - 4 < 0, so one is
		// subtracted. The same month counts as a completed year.
		if (monthNow - monthBirth >= 0) {
			return yearNow - yearBirth;
		} else {
			return yearNow - yearBirth - 1;
		}
	}
	
	public static String getHeadIconName(String headicon) {
		String tempName = null;
		if (!TextUtils.isEmpty(headicon)) {
			// When the text contains "file", the name starts five characters after its last
			// occurrence, skipping the word and one separator: "img/file/abc.jpg" gives "abc.jpg",
			// which later becomes "abc".
			int index = headicon.lastIndexOf("file");
			if (index != -1) {
				tempName = headicon.substring(index + 5, headicon.length());
			} else {
				index = headicon.lastIndexOf("/");
				tempName = headicon.substring(index + 1, headicon.length());
			}
			
			String finalName = tempName;
			// The extension after the last dot is dropped and any remaining slashes are removed,
			// so "x/y.z.png" (without "file") becomes "y.z".
			if (tempName.contains(".")) {
				finalName = tempName.substring(0,
						tempName.lastIndexOf("."));
			}
			finalName = finalName.replace("/", "");
			
			Log.d("dev", "headIcon:" + finalName);
			return finalName;
		}
		// Null or empty input reaches here with tempName still null.
		return tempName;
	}
	
	public static final String formatDate(long msec, String formatStyle) {
	    // Uses the default locale, unlike formatDateZh; a new formatter is built on each call.
	    return new SimpleDateFormat(formatStyle).format(new Date(msec));
	}
	
	public static int dpToPx(float dp, Resources res) {
		// The cast truncates toward zero, so 1.5 dp at density 1.0 gives 1 pixel.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, res.getDisplayMetrics());
	}
	
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 得到的某View到顶部的距离
	 */
	public static int getViewTop(View view) {
		int top = 0;
		// Sums getTop of the view and each ancestor, up to and including the view whose id is
		// android.R.id.content. The result is therefore measured from that content view's parent.
		if (view.getId() == android.R.id.content) {
			top = view.getTop();
		} else {
			top += view.getTop() + getViewTop((View) view.getParent());
		}
		return top;
	}
	
	/**
	 * 到View到左侧的距离
	 */
	public static int getViewLeft(View view) {
		int left = 0;
		// Same ancestor walk as getViewTop, summing left offsets instead.
		if (view.getId() == android.R.id.content) {
			left = view.getLeft();
		} else {
			left += view.getLeft() + getViewLeft((View) view.getParent());
		}
		return left;
	}
	
	// ==========================================string utils======================================================
	public static int parseInt(String value) {
		return parseIntOrDefault(value, 0);
	}

	public static int parseIntOrDefault(String value,  int defaultValue) {
		int result = defaultValue;
		try {
			// Any failure, including null or text like "12a", leaves the default in place.
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static long parseLong(String lValue) {
		return parseLongOrDefault(lValue, 0);
	}
	
	public static long parseLongOrDefault(String lValue, long defaultValue){
		long result = defaultValue;
		try {
			result = Long.parseLong(lValue);
		}catch (Exception e) {
		}
		
		return result;
	}
	
	public static void saveBitmap(String path,
			Bitmap bitmap) {
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			// Missing parent directories are created before the stream is opened.
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			// Writes JPEG at quality 70; the stream is flushed and closed only when compress
			// returns true.
			boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			if (compress) {
				out.flush();
				out.close();
			}
 		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The bitmap is recycled in every case, so callers must not draw or reuse it after
			// this call.
			bitmap.recycle();
		}
	}
	
	public static boolean isVivoDevice(){
		return "vivo".equalsIgnoreCase(Build.BRAND);
	}
	
	public static String formatDay(long msec){
		return formatDateZh(msec, "yyyy-MM-dd");
	}
	
	public static String formatDateZh(long msec, String formatStyle) {
	    return new SimpleDateFormat(formatStyle, Locale.CHINA).format(new Date(msec));
	}
	
	public static String getFileModifiedDate(String path){	
		File file = new File(path);
		// A missing file yields the fixed fallback string instead of a formatted date.
		return file.exists() ? formatDay(file.lastModified()) : "1970-01-01";
	}
	
	public static String md5(String string) {
		String result = "";
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it. If MD5 is unavailable, the empty string is returned.
			m.update(string.getBytes());
			byte[] digest = m.digest();
			result = toHexString(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String toHexString(byte digest[]) {
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xf0 drops sign extension before the shift: the byte 0xF0 (-16) gives
			// index 15 and then 0, producing "F0".
			sb.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[digest[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 字符串的哈希值，null 时为 0
	 */
	public static int hash(String value) {
		return value == null ? 0 : value.hashCode();
	}
}
