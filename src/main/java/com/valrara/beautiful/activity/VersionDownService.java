/*
 * Downloads files in a started service, driven by intents that carry "action", "url", "name" and
 * "notificationId". A "start" action creates a DownloadTask per URL, keeps it in a static map and
 * attaches an ongoing notification as the task's tag. It also stores the file path and state in
 * shared preferences. Any other non-empty action stops the task for that URL. Progress callbacks
 * are throttled to one handler message per second, and state callbacks are forwarded to the same
 * handler.
 */
package com.valrara.beautiful.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.download.DownloadProgressListener;
import com.valrara.beautiful.download.DownloadStateListener;
import com.valrara.beautiful.download.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class VersionDownService extends Service implements DownloadProgressListener, DownloadStateListener{

	/**
	 * Tasks keyed by URL; the map is static, so code without the service instance can read it, and
	 * each onCreate replaces it with an empty map.
	 */
	public static Map<String, DownloadTask> downloadTasks;
	private NotificationManager notificationManager;
	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	/**
	 * Receives progress messages (what 3) and forwarded state changes, with the task as the
	 * message object.
	 */
	private Handler handler = new DownloadHandler(this);
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		downloadTasks = new HashMap<String, DownloadTask>();
	}
	
	public NotificationManager getNotificationManager() {
		// The system service is looked up once and then cached.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (null != intent) {
				int notificationId = intent.getIntExtra("notificationId", 0);
				String action = intent.getStringExtra("action");
				// An empty action stops the service only when no tasks remain; with tasks in the
				// map it keeps running.
				if (!TextUtils.isEmpty(action)) {
					String url = intent.getStringExtra("url");
					String name = intent.getStringExtra("name");
					if (action.equals("start")) {
						DownloadTask task = downloadTasks.get(url);
						// A task for the same URL in state 3 is left alone and a toast is shown; a
						// task in any other state is replaced by the new one created below.
						if (task != null && task.getState() == 3) {
							ToastUtils.showText(BeautifulApp.instance, "正在下载");
							return super.onStartCommand(intent, flags, startId);
						}
						// The name is appended directly to downloadDir, with no separator added.
						String filePath = AppPaths.downloadDir + name;
						task = new DownloadTask(BeautifulApp.instance, url, filePath, 1, 0, this);
						task.setListener(this);
						Intent pendingIntent = new Intent(this, VersionDownloadActivity.class);
						pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						pendingIntent.putExtra("url", url);
						// If building the notification throws, null comes back and becomes the
						// task's tag, so onProgress skips notification updates for that task.
						DownloadNotification notification = showDownloadNotification(this, "开始下载", name, pendingIntent, notificationId);
						downloadTasks.put(url, task);
						task.setTag(notification);
						task.start();
						SharedPrefs.putStringValue(this, "pref_apk_url",  filePath);
						SharedPrefs.putIntValue(this, "pref_download_apk_state", 1);
					} else {
						// Stops the task for this URL if one exists, then reports state 4 through
						// onStateChanged, which acts only while the task is still in the map.
						DownloadTask task = downloadTasks.get(url);
						if (null != task) {
							task.stop();
						}
						onStateChanged(url, 4, null);
					}
				} else if (downloadTasks.size() == 0){
					stopSelf();
				}
			}  else {
				// A null intent, which the system passes when it restarts a sticky service, stops
				// the service.
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The base class result is returned on every path, including the early return for a
		// running task.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The title becomes the ticker text, while the custom layout shows the app name followed by
	 * text. Any exception is logged and turns the result into null.
	 */
	public DownloadNotification showDownloadNotification(Context context, String title, String text, Intent intent, int notificationId) {
		DownloadNotification downloadNotification = null;
		try {
			downloadNotification = new DownloadNotification();
			long when = System.currentTimeMillis();
			downloadNotification.notification = new Notification(R.mipmap.ic_launcher, title, when);
			downloadNotification.notificationId = notificationId;
			downloadNotification.notification.flags = Notification.FLAG_ONGOING_EVENT;
			RemoteViews remoteView = new RemoteViews(this.getPackageName(), R.layout.download_notification_layout);
			remoteView.setTextViewText(R.id.download_title, getString(R.string.app_name)+text);
			downloadNotification.notification.contentView = remoteView;
			// Request code 1 and FLAG_UPDATE_CURRENT make every download share one PendingIntent,
			// so the newest intent extras replace the older ones. FLAG_IMMUTABLE is required from
			// Android 12 on.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			downloadNotification.notification.contentIntent = pendingIntent;
			getNotificationManager().notify(notificationId, downloadNotification.notification);
		} catch (Exception e) {
			e.printStackTrace();
			downloadNotification = null;
		}
		return downloadNotification;
	}
	
	/**
	 * Per-task notification state stored as the task's tag; onProgress reads progress,
	 * lastUpdateTime and finished, while title and text stay blank here.
	 */
	class DownloadNotification{
		String title = "";
        String text = "";
        Notification notification;
        int notificationId;
        int progress;
        long lastUpdateTime;
        boolean finished;
	}

	@Override
	public void onProgress(String url, long pos, long length, Object data) {
		DownloadTask task = downloadTasks.get(url);
		if (task != null) {
			DownloadNotification notification = (DownloadNotification) task.getTag();
			if (notification != null) {
				// Progress is copied on every callback even though the handler message is
				// throttled below.
				notification.progress = task.getProgress(); 
				if (!notification.finished) {
					// lastUpdateTime starts at 0, so the first callback always sends. After an
					// update at time 0, a callback at 600 ms is skipped and one at 1200 ms sends.
					if ((System.currentTimeMillis() - notification.lastUpdateTime) > 1000) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = task;
						handler.sendMessage(msg);
						notification.lastUpdateTime = System.currentTimeMillis();
					}
				}
			}
		} 
	}

	/**
	 * 下载状态回调，出错时交由任务处理，其余转给 handler
	 */
	@Override
	public void onStateChanged(String url, int state, Object data) {
		DownloadTask task = downloadTasks.get(url);
		if (task != null) {
			// URLs not in the map are ignored.
			if (state == 2) {
				task.handleError();
			} else {
				Message msg = new Message();
				// The raw state code becomes the message's what value.
				msg.what = state;
				msg.obj = task;
				handler.sendMessage(msg);
			}
		}
	}
}
