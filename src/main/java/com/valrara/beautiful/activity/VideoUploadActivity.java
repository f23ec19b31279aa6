/*
 * Shows the chosen video's title, thumbnail and duration, then uploads the video file as a
 * multipart POST in an AsyncTask that runs on a shared executor. startUpload uses the network type
 * to decide whether to start at once, ask for confirmation or wait. UploadTask builds and sends
 * the request in the background, relays progress capped at 99, and parses the JSON reply on the UI
 * thread. Results go to a DownloadListener that the task holds only weakly, so the activity's
 * uploadCallback field keeps it reachable, and onDestroy cancels the task.
 */
package com.valrara.beautiful.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.utils.TraceLog;
import com.support.libs.volley.BaseApiRequest;
import com.support.libs.volley.toolbox.RequestQueueManager;
import org.apache.http.entity.mime.content.FileBody;
import com.support.libs.volley.multipart.ProgressMultipartEntity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.TaskExecutor;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.listener.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadActivity extends BaseActivity {
	private final String logTag = "http";
	ProgressBar progressBar;
	String videoPath;
	String videoTitle;
	String videoUrl;
	long videoDuration;
	long fileSize;
	/**
	 * Kept so that onDestroy can cancel the running upload.
	 */
	AsyncTask<String, Integer, String> uploadTask;
	private TextView videoTime;
	String labels;
	private ImageView videoImage;
	private TextView titleText;
	TextView stateText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressBar = (ProgressBar) findViewById(R.id.pb_bar);
		videoImage = (ImageView) findViewById(R.id.video_img);
		videoTime = (TextView) findViewById(R.id.video_time);
		titleText = (TextView) findViewById(R.id.tv_title);
		stateText = (TextView) findViewById(R.id.tv_state);
		findViewById(R.id.rl_main).setOnClickListener(this);
		
		progressBar.setMax(100);
		videoPath = getIntent().getStringExtra("path");
		labels = getIntent().getStringExtra("labels");
		videoTitle = getIntent().getStringExtra("title");
		videoUrl = getIntent().getStringExtra("url");
		// The "time" extra is a duration in milliseconds and defaults to 0 when absent.
		videoDuration = getIntent().getLongExtra("time", 0);
		
		titleText.setText(videoTitle);
		// Splits milliseconds into minutes and leftover seconds, e.g. 125000 ms gives 2 minutes
		// and 5 seconds.
		long minutes = videoDuration/1000/60;
		long seconds = ((videoDuration/1000) % 60);
		videoTime.setText(CommonUtils.formatClock(minutes, seconds));
		
		Glide.with(this).load(videoUrl).centerCrop().dontAnimate().into(videoImage);
		
		startUpload();
	}
	
	/**
	 * Stops a click on the main view from starting a second upload while one runs; only the
	 * network type 1 branch sets it to true.
	 */
	boolean isUploading = false;
	private void startUpload() {
		if(!isUploading) {
			int netType = CommonUtils.getNetworkType(this);
			// Type 1 starts the upload directly and type 2 asks whether to continue over 3G/4G.
			// Any other value shows a no-network toast and a waiting state, and the user retries
			// by clicking the main view.
			if(netType == 1) {
				uploadTask = new UploadTask(this, "https://media.example/app/api/v1/file/upload", UserManager.getToken(), uploadCallback);
				// The first parameter is the local file path and the second is the file category
				// sent in the query string.
				uploadTask.executeOnExecutor(TaskExecutor.executor, videoPath, "21");
				isUploading = true;
				stateText.setText("上传中");
			} else if(netType == 2) {
				DialogUtils.showConfirmDialog(this, "您现在是在3G/4G下上传视频,是否继续？", "继续", "放弃", new VideoUploadConfirmListener(this));
			} else {
				
				stateText.setText("等待中");
				ToastUtils.showText(this, "没有网络，请重试");
				isUploading = false;
			}
		}
	}
	
	public class UploadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Weak references mean a finishing task does not keep the listener or the activity alive,
		 * and callbacks are dropped once these are collected.
		 */
		private WeakReference<DownloadListener> callbackRef;
		private WeakReference<Context> contextRef;
		private String uploadUrl, token, filePath;

		public UploadTask(Context context, String uploadUrl, String token, DownloadListener callback) {
			callbackRef = new WeakReference<DownloadListener>(callback);
			contextRef = new WeakReference<Context>(context);
			this.uploadUrl = uploadUrl;
			this.token = token;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		/**
		 * Returns the response body as text, or null when the params are too few, the task is
		 * cancelled, the file does not exist or the request throws.
		 */
		protected String uploadFile(String... params) {
			String result = null;
			if (params == null || params.length <= 1 || isCancelled()) {
				return result;
			}
			HttpClient httpClient = new DefaultHttpClient();
			StringBuilder url = new StringBuilder(uploadUrl).append("?file_category=");
			// An empty category defaults to "1", and the default is written back into the params
			// array.
			if (TextUtils.isEmpty(params[1])) {
				params[1] = "1";
			}
			url.append(params[1]).append("&token=").append(token).append("&platform=").append("2");
			HttpPost httpPost = new HttpPost(RequestQueueManager.rewriteUrl(url.toString()));
			File file = new File(params[0]);
			if (!file.exists()) {
				TraceLog.error(logTag, "上传文件失败：" + params[0] + "文件不存在");
				return result;
			}
			this.filePath = params[0];
			// The progress listener receives this task so it can call postProgress from the upload
			// thread.
			ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new UploadProgressListener(this));
			try {
				// Stored in the outer activity's field; a failure while reading the size is only
				// printed and the upload goes ahead.
				fileSize = CommonUtils.getFileSize(file);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			multipartEntity.addPart("img", new FileBody(file));
			httpPost.setEntity(multipartEntity);
			// A second cancellation check, so a task cancelled during setup sends no request.
			if (isCancelled()) {
				return result;
			}
			try {
				HttpResponse response = httpClient.execute(httpPost);
				response.getStatusLine().getStatusCode();
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down on every path, success or exception, because
				// each upload creates its own client.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			return result;
		}

		/**
		 * Runs on the UI thread and dismisses the shared request dialog first, even when the
		 * result is then dropped.
		 */
		protected void handleResponse(String result) {
			BaseApiRequest.dismissDialog();
			if (TextUtils.isEmpty(result) || callbackRef == null || callbackRef.get() == null || isCancelled()) {
				return;
			}

			try {
				JSONObject json = new JSONObject(result);
				JSONObject resultObj = json.optJSONObject("result");
				// A result.code of 0 means success, and data.urls.origin (null when missing) goes
				// to onComplete. Any other code sends result.message to onFailure, and a parse
				// error sends the exception message to onFailure.
				if (resultObj.optInt("code") == 0) {
					JSONObject dataObj = json.optJSONObject("data");
					JSONObject urls = dataObj.optJSONObject("urls");
					String value = urls.optString("origin", null);
					callbackRef.get().onComplete(value, filePath);
				} else {
					callbackRef.get().onFailure(resultObj.optString("message"), filePath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callbackRef.get().onFailure(e.getMessage(), filePath);
			}
		}

		protected void updateProgress(Integer... values) {
			if (isCancelled() || callbackRef == null || callbackRef.get() == null) {
				return;
			}
			// Values above 99 are reported as 99, so 100 shows as 99 and only onComplete marks the
			// end.
			if (values[0] > 99) {
				callbackRef.get().onProgress(99);
			} else {
				callbackRef.get().onProgress(values[0]);
			}
			TraceLog.error(logTag, String.valueOf(values[0]));
		}

		final VideoUploadActivity activity = VideoUploadActivity.this;

		/**
		 * 供上传进度监听在上传线程中发布进度
		 */
		void postProgress(Integer... values) {
			publishProgress(values);
		}
	}

	/**
	 * A strong reference that keeps the callback alive while UploadTask holds it weakly.
	 */
	DownloadListener uploadCallback = new VideoUploadListener(this);
	
	@Override
	public void onBackPressed() {
		clickLeftButton();
	}
	
	@Override
	protected void clickLeftButton() {
		// The back key and the left button both lead here, so leaving always goes through this
		// confirmation.
		DialogUtils.showConfirmDialog(this, "是否放弃已选的上传视频", "继续", "放弃", new VideoUploadExitListener(this));
	}

	@Override
	protected void onDestroy() {
		if (uploadTask != null) {
			// cancel(true) may interrupt the background thread, and handleResponse and
			// updateProgress check isCancelled, so no callbacks reach a destroyed activity.
			uploadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_upload_video_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			startUpload();
			break;

		default:
			break;
		}
	}
}
