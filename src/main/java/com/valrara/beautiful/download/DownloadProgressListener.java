package com.valrara.beautiful.download;

/**
 * 下载进度回调，在下载线程中调用
 */
public interface DownloadProgressListener {
    /**
     * @param url    下载地址
     * @param pos    已下载的字节数
     * @param length 文件总字节数，未知时为 -1
     * @param data   附带数据
     */
    void onProgress(String url, long pos, long length, Object data);
}
