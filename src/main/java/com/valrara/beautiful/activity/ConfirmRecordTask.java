/*
 * Runs on its own thread and makes a thumbnail of the activity's recorded video. It saves the
 * thumbnail under a fixed JPEG name in the temp cache and posts it as a multipart upload, with
 * progress going to the activity's progressListener. When the reply's result code is 0, the
 * returned origin URL goes to the activity's handler as MSG_SUCCESS. A null thumbnail, any
 * exception or a missing URL sends MSG_FAILURE instead.
 */
package com.valrara.beautiful.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.support.libs.volley.multipart.ProgressMultipartEntity;
import com.support.libs.volley.toolbox.RequestQueueManager;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.TaskExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * 确认录制的视频：在子线程中截取封面并上传（进度交给 progressListener），结果发给 handler，
 * 由 handler 打开视频信息填写页
 */
class ConfirmRecordTask extends Thread {
	final VideoRecordActivity activity;

	ConfirmRecordTask(VideoRecordActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		String url = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Null when no frame can be read; the upload is then skipped and the run ends in
			// failure.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(activity.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				String thumbnail = TaskExecutor.tempCacheDir + "video_thumbnail.jpg";
				CommonUtils.saveBitmap(thumbnail, bitmap);
				HttpPost httpPost = new HttpPost(RequestQueueManager.rewriteUrl("https://api.example/beauty/api/v1/file/upload?file_category=1&token="
						+ UserManager.getToken() + "&platform=2"));
				ProgressMultipartEntity entity = new ProgressMultipartEntity(activity.progressListener);
				entity.addPart("img", new FileBody(new File(thumbnail)));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
				// A missing result or data object throws here, and the catch turns that into the
				// failure message.
				if (json.optJSONObject("result").optInt("code") == 0) {
					url = json.optJSONObject("data").optJSONObject("urls").optString("origin", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the request failed, and before either message is sent.
			httpClient.getConnectionManager().shutdown();
		}
		// isEmpty covers both the null left by any failure and an empty origin string.
		if (TextUtils.isEmpty(url)) {
			activity.handler.sendEmptyMessage(RecordHandler.MSG_FAILURE);
		} else {
			activity.handler.obtainMessage(RecordHandler.MSG_SUCCESS, url).sendToTarget();
		}
	}
}
