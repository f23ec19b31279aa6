/*
 * A broadcast receiver owned by the download service. It keeps the service reference but ignores
 * every broadcast, because onReceive is empty.
 */
package com.valrara.beautiful.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 下载服务的广播接收器，目前不处理任何广播
 */
class DownloadReceiver extends BroadcastReceiver {
    final VersionDownService service;

    DownloadReceiver(VersionDownService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
