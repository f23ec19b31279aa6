package com.support.libs.utils;

import android.content.Context;

import com.support.libs.volley.toolbox.RequestQueueManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileDownloader {

    /**
     * 阻塞下载一个文件（不要在主线程调用）；先写入临时文件，成功后再改名为目标文件
     *
     * @param url       下载地址，经 {@link RequestQueueManager#rewriteUrl(String)} 处理
     * @param localPath 保存路径
     * @return 是否下载成功
     */
    public static boolean download(Context context, String url, String localPath) {
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(localPath + ".tmp");
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(RequestQueueManager.rewriteUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            input = connection.getInputStream();
            output = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.close();
            output = null;
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
