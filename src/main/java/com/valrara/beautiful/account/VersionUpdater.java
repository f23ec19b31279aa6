/*
 * Checks the server for a newer release and offers it in a dialog. Static fields carry state
 * between calls: checkUpdate stores the activity and silent flag, and description, apkUrl,
 * versionName and forceUpgrade are read when the dialog is built, so they must be set before
 * promptUpdateIfNewer runs. Versions are compared part by part as numbers against the built-in
 * 2.1.2. An earlier download is offered for install only when its path, state and archive check
 * pass, and installApk hands the file to the system installer only if it is signed like the
 * running app.
 */
package com.valrara.beautiful.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.common.CommonUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VersionUpdater {
	/**
	 * The same callback instance handles every check request.
	 */
	private static ResponseListener updateCallback = new VersionCheckCallback();

	public static void checkUpdate(final Activity activity, final boolean silent) {
		activity_ = activity;
		silent_ = silent;
		Map<String, String> params = new HashMap<>();
		params.put("platform", "2");
		params.put("version", "2.1.2");
		params.put("channel", String.valueOf(6));
		// The request uses the activity just stored, which the dialog later uses as well.
		ResponseChecker.getRequest(activity_, "https://api.example/beauty/api/v1/system/get_release_version", params, updateCallback, false);
	}

	static String description;
	static String apkUrl;
	static String versionName;
	static boolean apkDownloaded;
	static boolean forceUpgrade;
	static Activity activity_;
	static boolean silent_;

	/**
	 * Any exception thrown while the dialog is shown is swallowed, so the prompt cannot crash the
	 * caller.
	 */
	static void promptUpdateIfNewer() {
		if (isNewerVersion()) {
			try {
				showUpdateDialog();
			} catch (Exception e) {
			}
		}
	}

	private static boolean isNewerVersion() {
		return isNewer(versionName, "2.1.2");
	}

	/**
	 * Compares dot-separated versions part by part as numbers, padding the shorter one with zeros.
	 * For 2.10 vs 2.9.5, 2 equals 2, then 10 beats 9, so the result is true. 2.1 vs 2.1.0 ties
	 * everywhere and returns false, as does an equal version.
	 */
	public static boolean isNewer(String versionName, String currentVersionName) {
		String[] remote = versionName.split("\\.");
		String[] current = currentVersionName.split("\\.");
		for (int i = 0; i < Math.max(remote.length, current.length); i++) {
			long r = versionPart(remote, i);
			long c = versionPart(current, i);
			if (r != c) {
				return r > c;
			}
		}
		return false;
	}

	private static long versionPart(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		// Only the leading digits of a part are kept, so 3-beta counts as 3, while a part with no
		// leading digit, like rc1, counts as 0. A number too long for a long also counts as 0.
		String digits = parts[index].trim().replaceAll("^(\\d*).*$", "$1");
		try {
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void showUpdateDialog() {
		String btnLeft = forceUpgrade ? "退出应用" : "取消更新";
		String filePath = AppPaths.downloadDir + versionName;
		String downloadPath = SharedPrefs.getStringValue(BeautifulApp.instance, "pref_apk_url", null);
		// A download is reusable only if its saved path equals the download folder plus this
		// version name, the stored state is 5 and the archive passes isValidApk; otherwise the
		// button offers a fresh download.
		apkDownloaded = TextUtils.equals(downloadPath, filePath) && SharedPrefs.getIntValue(BeautifulApp.instance, "pref_download_apk_state", 0) == 5 && CommonUtils.isValidApk(BeautifulApp.instance, downloadPath);
		String btnRight = apkDownloaded ? "立即安装" : "现在更新";

		Dialog dialog = DialogUtils.showDialog(
				activity_,
				null,
				TextUtils.isEmpty(description) ? "版本更新" : description,
				btnRight, btnLeft, new UpdateDialogClickListener());
		// A forced upgrade cannot be dismissed by back or by touching outside, which leaves only
		// the two buttons.
		if (forceUpgrade)
			dialog.setCancelable(false);
	}

	public static void installApk(Context context) {
		String savePath = SharedPrefs.getStringValue(context, "pref_apk_url", null);
		File file = new File(savePath);
		// A missing file, or one not signed like this app, resets the stored download state to 1
		// and asks for a new download.
		if (!file.exists() || !hasAppSignature(context, savePath)) {// 判断文件是否存在
			SharedPrefs.putIntValue(context, "pref_download_apk_state", 1);
			ToastUtils.showText(context, "找不到下载apk，请重新下载");
		} else {
			((NotificationManager) context.getSystemService("notification")).cancel(10);
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The content URI plus the read-permission flag let the installer open a file kept
				// in app storage.
				intent.setDataAndType(apkUri(context, file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showText(context, "找不到安装程序");
			}
		}
	}

	/**
	 * The APK's address for the installer: from Android 7 a file URI is refused, so the app's
	 * FileProvider hands it on.
	 */
	public static Uri apkUri(Context context, File apk) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
				: Uri.fromFile(apk);
	}

	/**
	 * Returns true only when the archive parses, has this app's package name and carries a
	 * non-empty signature array equal, in order, to the installed app's; any exception counts as
	 * false.
	 */
	private static boolean hasAppSignature(Context context, String archivePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
}
