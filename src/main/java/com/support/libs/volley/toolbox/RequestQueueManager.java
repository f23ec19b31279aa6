package com.support.libs.volley.toolbox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列
 */
public class RequestQueueManager {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestQueueManager.rewriteUrl(originalUrl);
            }
        }));
    }

    public static <T> void addRequest(Request<T> request, Object tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public static void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * 设置了系统属性 beautiful.server（如 http://127.0.0.1:8980）时，把地址的协议和主机换成它
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("beautiful.server");
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (server == null || server.length() == 0 || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
