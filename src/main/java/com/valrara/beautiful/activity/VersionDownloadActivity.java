/*
 * Handles version-update work chosen by the integer "action" extra and shows no layout of its own.
 * Depending on the action, it fetches release info, asks whether to delete a task, installs a
 * downloaded APK, or just clears notification 10 and closes. Every dialog shown here sends
 * cancellation to onCancel, which finishes the activity. The update dialog relies on
 * latestVersion, updateMessage and the force flags being set before checkUpdate runs. It also
 * relies on the "pref_apk_url" and "pref_download_apk_state" preferences describing the last
 * download.
 */
package com.valrara.beautiful.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.VersionUpdater;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App版本升级
 */
public class VersionDownloadActivity extends BaseActivity implements DialogInterface.OnCancelListener {
	
	String latestVersion;
	String downloadUrl, updateMessage;
	boolean apkDownloaded;

	/**
	 * Read from the launching intent: 1 fetches release info, 2 asks to delete the task, 3
	 * installs, 4 only clears the notification, and any other value closes the activity.
	 */
	private int action = 0;
	boolean forceUpdate = false;
	/**
	 * The right button offers to exit the app only when this and forceUpdate are both true.
	 */
	boolean forceExit = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // getInt returns 0 when the key is absent, which reaches the final else and closes the
            // activity.
            action = intent.getExtras().getInt("action");
            if (1 == action) {
            	requestVersionInfo();
            } else if (2 == action) {
            	confirmDeleteTask();
            } else if (3 == action) {
            	((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(10);
                installDownloadedApk();
            } else if (4 == action) {
            	((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(10);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }	
    
    @Override
    public int getLayoutResource() {
        return 0;
    }
    
    @Override
    public void onClick(View v) {
        
    }
      
    /**
     * <新版本更新信息>
     */
    public void requestVersionInfo() {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("platform", "2");
    	params.put("version", "2.1.2");
    	params.put("channel", String.valueOf(6));
    	// responseListener is a field initialized at construction, so it already exists when
    	// onCreate reaches this call.
    	ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/system/get_release_version", params, responseListener, !forceUpdate);
    }
    
    /**
     * 检查是否有新版本，即弹出对话框提示用户下载
     */
    public void checkUpdate() {
        if (isNewerVersion()) {
        	// Any exception while building the dialog is swallowed, so the user simply sees no
        	// prompt.
        	try {
        		showUpdateDialog();	
        	} catch (Exception e) {}
        }
    }
    
    /**
     * 在线版本是否比当前版本新
     */
    public boolean isNewerVersion() {
        return VersionUpdater.isNewer(latestVersion, "2.1.2");
    }
    
    /**
     * 显示更新Dialog
     */
    private void showUpdateDialog() {
    	// The expected APK path is the download directory joined with the version string, e.g.
    	// "/dl/" and "2.2.0" give "/dl/2.2.0".
    	String apkUrl = AppPaths.downloadDir + latestVersion;
    	String lastUrl = SharedPrefs.getStringValue(this, "pref_apk_url", null);
    	// Counts as downloaded only when all three checks pass: the saved path matches, the saved
    	// state is 5, and the file passes the APK check; otherwise the left button offers a fresh
    	// download.
    	apkDownloaded = TextUtils.equals(lastUrl, apkUrl) && 
    			SharedPrefs.getIntValue(this, "pref_download_apk_state", 0) == 5 && 
    			CommonUtils.isValidApk(this, lastUrl);
    	String leftButton = apkDownloaded ? "立即安装" : "现在更新";
    	String rightButton = forceExit && forceUpdate ? "退出应用" : "取消更新";
   		UpdateDialogListener listener = new UpdateDialogListener(this);
	    // Cancelling the dialog, e.g. with a back press, reaches onCancel and finishes this
	    // layout-less activity.
	    DialogUtils.showDialog(this, null, updateMessage, leftButton, rightButton, listener).setOnCancelListener(this);
    }

    /**
     * 安装下载好的APK
     */
    public void installDownloadedApk() {
    	String lastUrl = SharedPrefs.getStringValue(this, "pref_apk_url", null);
        File apkFile = new File(lastUrl);
        // A missing file resets the stored state to 1, which is not 5, so the next update dialog
        // will not treat the APK as downloaded.
        if (!apkFile.exists()) {
        	SharedPrefs.putIntValue(this, "pref_download_apk_state", 1);
            ToastUtils.showText(this, "找不到下载apk，请重新下载");
        } else {
        	((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(10);
            try {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(android.content.Intent.ACTION_VIEW);
                // The read-permission flag lets the receiving installer open the URI returned by
                // apkUri.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(VersionUpdater.apkUri(this, apkFile), "application/vnd.android.package-archive");
                startActivity(i);
            } catch (Exception e) {
                ToastUtils.showText(this, "找不到安装程序");
            }
        }
    	// Reached on both branches, so the activity closes after every install attempt.
    	finish();
    }
    
    /**
     * 确认取消任务
     */
    public void confirmDeleteTask() {
    	String title = getString(R.string.app_name);
    	DeleteTaskDialogListener listener = new DeleteTaskDialogListener(this);
    	// The app name serves as both the title and the format argument of the delete message;
    	// button choices go to DeleteTaskDialogListener.
    	DialogUtils.showDialog(this, title, getString(R.string.delete_task_message, title), "删除", "取消", listener).setOnCancelListener(this);
    }
    
	@Override
	public void onCancel(DialogInterface arg0) {
		finish();
	}
    
    //-------------------------ResponseListener--------------------
	
    private ResponseListener responseListener = new VersionResponseListener(this);
}
