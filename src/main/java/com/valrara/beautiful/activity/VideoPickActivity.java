/*
 * Lists device videos in a grid and loads a square thumbnail for each in the background. On
 * "next", it saves the chosen video's thumbnail to a temp file and uploads it. Thumbnails are
 * appended to both the adapter and the thumbnails list in video order, so index i in thumbnails
 * matches videos.get(i). selectedIndex stays -1 until something sets it, and onClick ignores the
 * button until then. Thumbnails handed over across a configuration change are reused instead of
 * being regenerated.
 */
package com.valrara.beautiful.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.VideoSelectAdapter;
import com.valrara.beautiful.common.BitmapHolder;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.TaskExecutor;
import com.valrara.beautiful.model.Video;
import com.valrara.beautiful.provider.VideoQuery;

import java.util.ArrayList;
import java.util.List;

public class VideoPickActivity extends BaseActivity {
	Button nextButton;
	List<Video> videos;
	GridView gridView;
	VideoSelectAdapter adapter;
	/**
	 * Captured once in setupView; the background task loops up to this count.
	 */
	int videoCount;
	public VideoPickActivity activity = null;
	int selectedIndex = -1;
	/**
	 * Stays parallel to videos by index because the loader publishes a holder for every video,
	 * empty ones included.
	 */
	private ArrayList<BitmapHolder> thumbnails = new ArrayList<BitmapHolder>();

	@Override
	public int getLayoutResource() {
		return R.layout.activity_video_pick_layout;
	}

	@Override
	protected void setupView() {
		activity = this;
		VideoQuery query = new VideoQuery(activity);
		videos = query.queryVideos();
		videoCount = videos.size();
		nextButton = (Button) findViewById(R.id.btn_next);
		adapter = new VideoSelectAdapter(this, videos, R.layout.video_list_view);

		gridView = (GridView) findViewById(R.id.gv_video_pick);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new VideoItemClickListener(this));

		// Loading starts only after the adapter is attached, since each published batch calls
		// adapter methods.
		loadVideos();
		nextButton.setOnClickListener(this);

	}

	private void loadVideos() {
		// Non-null only when an earlier instance passed data across a configuration change; it
		// must then be a BitmapHolder array.
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			// execute() uses AsyncTask's default executor, whereas the empty-array case below runs
			// on TaskExecutor.executor.
			new ThumbnailLoadTask().execute();
		} else {
			BitmapHolder[] bitmapHolders = (BitmapHolder[]) data;
			if (bitmapHolders.length == 0) {
				new ThumbnailLoadTask().executeOnExecutor(TaskExecutor.executor);
			}
			// Retained holders are added in their stored order, which keeps the index match with
			// videos.
			for (BitmapHolder bitmapHolder : bitmapHolders) {
				addThumbnails(bitmapHolder);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			if (selectedIndex < 0) {
				return;
			}
			Video select = videos.get(selectedIndex);
			// 视频需小于80M
			if (select.getSize() < 83886080L) {
				// A holder left empty by a failed thumbnail yields null here, and the upload is
				// refused.
				Bitmap map = thumbnails.get(selectedIndex).getBitmap();
				if (map == null) {
					ToastUtils.showText(this, "获取图片失败!");
					return;
				}
				String thumbnail = TaskExecutor.tempCacheDir + "video_thumbnail.jpg";
				// saveBitmap recycles what it is given, and the grid still shows this thumbnail.
				CommonUtils.saveBitmap(thumbnail, map.copy(map.getConfig(), false));

				// The upload sends the saved JPEG, not the video, with the current user token; the
				// result goes to uploadListener.
				ResponseChecker.uploadImage(this, "https://api.example/beauty/api/v1/file/upload", UserManager.getToken(), "1", thumbnail, uploadListener);
			} else {
				ToastUtils.showText(this, "请选择小于80M的视频");
			}
		}
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	class ThumbnailLoadTask extends AsyncTask<Object, BitmapHolder, Object> {

		@Override
		public void onProgressUpdate(BitmapHolder... images) {
			// Runs on the UI thread, so the adapter and list are updated on the main thread.
			addThumbnails(images);
		}

		@Override
		protected Object doInBackground(Object... args) {
			int thumbnailWidth, thumbnailHeight; // 缩放图的宽高
			// Three square columns share the screen width minus 84 pixels; e.g. a width of 1080
			// gives (1080 - 84) / 3 = 332, so thumbnails are 332 × 332.
			thumbnailWidth = (AppPaths.screenWidth - 84) / 3;
			thumbnailHeight = thumbnailWidth;

			int count = videoCount;

			for (int i = 0; i < count; i++) {
				String path = videos.get(i).getPath();
				Bitmap newBitmap = createThumbnail(path, thumbnailWidth, thumbnailHeight, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				if (newBitmap != null) {
					BitmapHolder holder = new BitmapHolder(newBitmap);
					// Each holder is published on its own, so the grid fills in one video at a
					// time.
					publishProgress(holder);
				} else {
					// An empty holder keeps the thumbnails at the videos' positions.
					publishProgress(new BitmapHolder(null));
				}
			}
			return null;
		}

		public void addThumbnails(BitmapHolder... images) {
			VideoPickActivity.this.addThumbnails(images);
		}
	}

	private void addThumbnails(BitmapHolder... images) {
		for (BitmapHolder bitmapHolder : images) {
			adapter.addThumb(bitmapHolder);
			thumbnails.add(bitmapHolder);
		}
		// Notifies once per batch; during loading, each batch holds a single thumbnail.
		adapter.notifyDataSetChanged();
	}

	private Bitmap createThumbnail(String path, int width, int height, int kind) {
		// Grabs a full-screen-kind frame first, then extractThumbnail scales and crops it to width
		// × height; OPTIONS_RECYCLE_INPUT frees the larger frame.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);

		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Created at construction with this activity, so it exists before any upload can start.
	 */
	private UploadListener uploadListener = new VideoPickUploadListener(this);
}
