/*
 * Runs download messages on the main thread for the version download service. Each task's tag may
 * hold a DownloadNotification. Progress redraws that notification's bar. Stop cancels the
 * notification and removes the task from the shared downloadTasks map, which is keyed by url.
 * Completion records the state, turns the notification into a tap-to-install entry, triggers
 * installation and stops the service once no tasks remain.
 */
package com.valrara.beautiful.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valrara.beautiful.R;
import com.valrara.beautiful.account.VersionUpdater;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.download.DownloadTask;

/**
 * 下载服务的主线程消息：what 为下载状态（3 下载中，4 已停止，5 已完成），obj 为下载任务；
 * 更新通知栏进度，下载完成后记录状态并安装
 */
class DownloadHandler extends Handler {
    final VersionDownService service;

    DownloadHandler(VersionDownService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadTask task = (DownloadTask) msg.obj;
        // Messages without a task are ignored, so senders must set obj.
        if (task == null) {
            return;
        }
        VersionDownService.DownloadNotification notification = (VersionDownService.DownloadNotification) task.getTag();
        switch (msg.what) {
            case 3:
                // The finished flag keeps a late progress message from overwriting the bar once
                // the task has completed.
                if (notification != null && !notification.finished) {
                    notification.notification.contentView.setProgressBar(R.id.download_progress, 100, task.getProgress(), false);
                    service.getNotificationManager().notify(notification.notificationId, notification.notification);
                }
                break;
            case 4:
                if (notification != null) {
                    service.getNotificationManager().cancel(notification.notificationId);
                }
                // Stopping a task does not stop the service, even when it was the last task.
                VersionDownService.downloadTasks.remove(task.getUrl());
                break;
            case 5:
                // The stored value 5 is the same code as the completed state handled here.
                SharedPrefs.putIntValue(service, "pref_download_apk_state", 5);
                VersionDownService.downloadTasks.remove(task.getUrl());
                if (notification != null) {
                    notification.finished = true;
                    notification.notification.contentView.setProgressBar(R.id.download_progress, 100, 100, false);
                    // 点击通知安装
                    Intent intent = new Intent(service, VersionDownloadActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("action", 3);
                    // Request code 3 with FLAG_UPDATE_CURRENT reuses one pending intent and
                    // replaces its extras each time. FLAG_IMMUTABLE keeps the intent from being
                    // changed by the component that fires it.
                    notification.notification.contentIntent = PendingIntent.getActivity(service, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // This assignment replaces all earlier flags with FLAG_AUTO_CANCEL, so tapping
                    // the notification removes it.
                    notification.notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
                    service.getNotificationManager().notify(notification.notificationId, notification.notification);
                }
                // 自动安装，签名与本应用一致才安装
                VersionUpdater.installApk(service);
                // The task was removed above, so this check already sees it gone.
                if (VersionDownService.downloadTasks.isEmpty()) {
                    service.stopSelf();
                }
                break;
            default:
                break;
        }
    }
}
