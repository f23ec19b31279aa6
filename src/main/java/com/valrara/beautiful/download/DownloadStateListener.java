package com.valrara.beautiful.download;

/**
 * 下载状态回调：2 出错，4 已停止，5 已完成
 */
public interface DownloadStateListener {
    /**
     * DownloadTask may call this from a worker thread, so post UI work to the main thread.
     */
    void onStateChanged(String url, int state, Object data);
}
