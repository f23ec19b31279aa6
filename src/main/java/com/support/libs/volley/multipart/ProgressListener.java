package com.support.libs.volley.multipart;

/**
 * 上传进度监听器
 */
public interface ProgressListener {

    /**
     * @param transferred 已写出的字节数
     */
    void onProgress(long transferred);
}
