package com.support.libs.volley.toolbox;

/**
 * 文件上传回调，url 为上传后的地址，path 为本地文件
 */
public interface UploadListener {

    void onSuccess(String url, String path);

    void onFailure(String message, String path);
}
