/*
 * Static helpers for network calls. getRequest logs the URL in debug mode, checks connectivity,
 * builds a ParamsRequest whose failures go to a RequestErrorListener and queues it under the URL
 * as tag. uploadImage runs an ImageUploadTask that posts a file as multipart on a background
 * thread and parses the JSON reply for an UploadListener. Both paths share one static progress
 * dialog: showDialog creates it only while the field is null and dismissDialog nulls it, so a
 * later show does nothing until a dismiss has run.
 */
package com.support.libs.volley;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.support.libs.R;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.NetworkUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.utils.TraceLog;
import com.support.libs.volley.toolbox.ParamsRequest;
import com.support.libs.volley.toolbox.RequestQueueManager;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.volley.toolbox.UploadListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiRequest {

    /**
     * Single dialog shared by all requests; while non-null, showDialog will not create another.
     */
    protected static Dialog progressDialog;

    /**
     * Connectivity is checked again here; with no network it only toasts, so no listener callback
     * comes from this path.
     */
    private static <T> void sendRequest(Request<T> request, Context context, String tag, boolean showDialog) {
        // 检测网络是否开启
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (showDialog) {
                showDialog(context);
            }
            RequestQueueManager.addRequest(request, tag);
        } else {
            ToastUtils.showResource(context, R.string.error_no_network);
        }
    }

    /**
     * 显示Dialog.
     */
    public static void showDialog(Context context) {
        // Only an Activity context gets a dialog; a null context, which the upload task passes
        // once its weak reference is cleared, fails the instanceof test and nothing is shown.
        // Exceptions while building or showing are swallowed.
        if (progressDialog == null && context instanceof Activity) {
            try {
                progressDialog = new Dialog(context, R.style.ThemeRequestDialog);
                progressDialog.setContentView(new ProgressBar(context));
                // The back key can cancel the dialog, a touch outside cannot.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Does nothing when no dialog is held; exceptions from dismiss are swallowed.
     */
    public static void dismissDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * In debug mode the params are appended as a query string for the log only, e.g. url "u" with
     * {a=1, b=2} logs "url:u?a=1&b=2", in the map's iteration order; null or empty params log the
     * bare URL.
     */
    public static void getRequest(Context context, String url,
                                  Map<String, String> params, ResponseListener listener, boolean showDialog) { // 输出访问的URL
        if (AppPaths.debugMode) {
            StringBuilder paramsBuilder = null;
            if (params != null) {
                for (String key : params.keySet()) {
                    if (paramsBuilder == null) {
                        paramsBuilder = new StringBuilder();
                        paramsBuilder.append("?");
                        paramsBuilder.append(key + "=" + params.get(key));
                    } else {
                        paramsBuilder.append("&");
                        paramsBuilder.append(key + "=" + params.get(key));
                    }
                }
            }

            TraceLog.info("http", "url:" + url
                    + (paramsBuilder == null ? "" : paramsBuilder.toString()));
        }

        // Without network the listener, if any, gets a fixed no-network message through onError
        // and a toast is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            ParamsRequest request = new ParamsRequest(url, listener, createErrorListener(context, listener), params);
            // The URL doubles as the queue tag, so requests to the same URL share one tag.
            sendRequest(request, context, url, showDialog);
        } else {
            if (listener != null) {
                listener.onError("网络未开启");
            }
            ToastUtils.showResource(context, R.string.error_no_network);
        }
    }


    /**
     * path and img_type become paths[0] and paths[1] of doInBackground; a new task is built per
     * call because an AsyncTask runs only once.
     */
    public static void uploadImage(Context context, String url, String token, String img_type, String path, UploadListener listener) {
        ImageUploadTask task = new ImageUploadTask(context, url, token,  listener);
        task.execute(path, img_type);
    }

    /**
     * Listener and context are held weakly, so a pending upload does not keep them alive; once
     * cleared, no dialog is shown and no callback is made.
     */
    public static class ImageUploadTask extends AsyncTask<String, Void, String> {

        private WeakReference<UploadListener> listener;

        private WeakReference<Context> contextRef;

        private String baseUrl;

        private String token;

        private String filePath;

        /**
         * The file path is not stored here; filePath is set in doInBackground only when the file
         * exists, so callbacks for a missing file receive null.
         */
        public ImageUploadTask(Context context, String url, String token, UploadListener listener) {
            this.listener= new WeakReference<UploadListener>(listener);
            this.contextRef = new WeakReference<Context>(context);
            this.baseUrl = url;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(contextRef.get());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task does not reach onPostExecute, so the dialog is dismissed here
            // instead.
            dismissDialog();
        }

        @Override
        protected String doInBackground(String... paths) {
            String body = null;
            // Both path and category are required; with fewer arguments body stays null, which
            // handleResponse reports as a failure.
            if (paths != null && paths.length > 1) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = null;

                StringBuilder sb = new StringBuilder(baseUrl);
                sb.append("?file_category=");
                // An empty category defaults to "1"; the token is appended only when non-empty.
                // Example: base "b", category "" and token "t" give
                // "b?file_category=1&token=t&platform=2" before rewriteUrl.
                if (TextUtils.isEmpty(paths[1])) {
                    paths[1] = "1";
                }
                sb.append(paths[1]);
                if (!TextUtils.isEmpty(token)) {
                    sb.append("&token=");
                    sb.append(token);
                }
                sb.append("&platform=").append("2");
                httpPost = new HttpPost(RequestQueueManager.rewriteUrl(sb.toString()));
                File cacheFile = new File(paths[0]);

                // A missing file is only logged; body stays null and the listener gets the generic
                // failure message.
                if (cacheFile.exists()) {// 文件存在则上传
                    filePath = paths[0];
                    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    mpEntity.addPart("img", new FileBody(cacheFile));
                    httpPost.setEntity(mpEntity);
                    try {
                        HttpResponse response = httpclient.execute(httpPost);

                        response.getStatusLine()
                                .getStatusCode();
                        // The body is read as UTF-8 whatever the status code, so error replies
                        // still go to JSON parsing; protocol or IO failures leave body null.
                        body = EntityUtils.toString(response.getEntity(),
                                "UTF-8");
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every attempt, success or failure, closing the client's
                        // connections.
                        if (httpclient != null) {
                            httpclient.getConnectionManager().shutdown();
                            httpclient = null;
                        }
                    }
                } else {
                    TraceLog.error("http", "上传图片失败：" + paths[0] + "图片不存在");
                }
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so handleResponse may call the listener and
            // touch the dialog directly.
            handleResponse(result);
        }

        /**
         * Dismisses the dialog first, then calls back only while the listener is alive and the
         * task not cancelled. Expected reply:
         * {"result":{"code":0},"data":{"urls":{"origin":...}}}. Code 0 gives onSuccess with the
         * origin URL (null if absent); other codes give onFailure with result.message. optInt
         * returns 0 for a missing code, so that case counts as success. A reply without a result
         * object yields no callback.
         */
        protected void handleResponse(String response) {
            dismissDialog();
            if (listener != null && listener.get() != null && !isCancelled()) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        if (resultObject != null) {
                            int code = resultObject.optInt("code");
                            if (code == 0 ) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                JSONObject urlObject = dataObj.optJSONObject("urls");
                                String originUrl = urlObject.optString("origin", null);
                                listener.get().onSuccess(originUrl, filePath);
                            }else {
                                String msg = resultObject.optString("message");
                                listener.get().onFailure(msg, filePath);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable replies report the JSONException message as the failure
                        // text.
                        listener.get().onFailure(e.getMessage(), filePath);
                    }

                }else {
                    // Null or empty body, from any failure in doInBackground, yields this fixed
                    // failure message.
                    listener.get().onFailure("上传失败，请检查网络链接", filePath);
                }
            }
        }

    }

    /**
     * Upload tasks post through their own HttpClient, not this queue, so they are not reached by
     * this call.
     */
    public static void cancelAll() {
        RequestQueueManager.cancelAll();
    }

    /**
     * A new RequestErrorListener per request binds that request's context and listener.
     */
    public static Response.ErrorListener createErrorListener(final Context context, final ResponseListener listener) {
        Response.ErrorListener errorListener = new RequestErrorListener(context, listener);
        return errorListener;
    }


}
