/*
 * Lets the user pick one picture, shows it in a PictureView for framing, and saves the framed
 * result as a JPEG whose path goes back to the caller. onCreate opens the picker at once with
 * request code 100. onActivityResult hands the first selected path to the view and starts
 * ImageLoadTask. That task reads the EXIF rotation into the shared rotation field and decodes a
 * scaled bitmap off the main thread. The save button writes the view's image to picDir, reloads
 * it, applies that rotation, rewrites the same file and finishes with RESULT_OK and a "path"
 * extra.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.CommonUtils;
import com.support.libs.utils.ImageResizer;
import com.support.libs.utils.TraceLog;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.PictureView;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static com.support.libs.storage.AppPaths.picDir;
import static com.support.libs.storage.AppPaths.screenHeight;
import static com.support.libs.storage.AppPaths.screenWidth;
import static com.valrara.beautiful.common2.TaskExecutor.tracingEnabled;

public class PictureScreenActivity extends BaseActivity {
    private static final String logTag = tracingEnabled + ".ChoosePic";
    private PictureView pictureView;
    /**
     * Non-null while a decode is running. loadImage starts a task only when this is null, and
     * onPostExecute and onCancelled clear it.
     */
    private ImageLoadTask loadTask;
    /**
     * EXIF rotation written by ImageLoadTask on its background thread and read when saving; 0
     * skips the rotate step.
     */
    private int rotation;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_picture_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureView = (PictureView) findViewById(R.id.picture_view);
        // Caps each camera parameter at 500 px, e.g. a 1080x1920 screen gives 500 and 500, while a
        // 480-wide screen gives 480 for the width.
        pictureView.setCameraParams(Math.min(500, screenWidth), Math.min(500, screenHeight));
       pictureView.setScreenParam(screenWidth, screenHeight, StatusBarUtils.getStatusBarHeight(this));
        findViewById(R.id.picture_choose_button).setOnClickListener(this);
        findViewById(R.id.picture_save_button).setOnClickListener(this);
        // Request code 100 must match the check in onActivityResult, which closes this screen if
        // the picker returns anything but RESULT_OK.
        startActivityForResult(new Intent(this,MultiImageSelectorActivity.class)
                .putExtra("select_count_mode", 0),100);

    }

    @Override
    public void onClick(View v) {
        v.clearAnimation();
        switch (v.getId()) {
            case R.id.picture_choose_button: {
                startActivityForResult(new Intent(this,MultiImageSelectorActivity.class)
                        .putExtra("select_count_mode", 0),100);
                break;
            }
            case R.id.picture_save_button: {
            	Bitmap cropBitmap = pictureView.getImage();
            	// The millisecond timestamp gives each save its own file name in picDir.
            	String filename = picDir + System.currentTimeMillis() + ".jpg";
            	CommonUtils.saveBitmap(filename, cropBitmap);
            	cropBitmap.recycle();
            	
                try {
                    // The file just written is decoded again with 720 by 720 as the size
                    // arguments, rotated and written over the same name. Any failure in these
                    // steps is caught, which leaves the first saved file in place, and its path is
                    // still returned.
                    cropBitmap = ImageResizer.loadBitmap(filename, 720, 720,  BeautifulApp.instance.getImageCache());
                    // fails fast when the saved image could not be loaded again
                    cropBitmap.getWidth();
                    cropBitmap.getHeight();
                    if (rotation > 0) {
                        cropBitmap = ImageResizer.rotateBitmap(cropBitmap, rotation);
                    }
                    CommonUtils.saveBitmap( filename,cropBitmap);
                    cropBitmap.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                pictureView.setImage(cropBitmap);
                setResult(RESULT_OK,new Intent().putExtra("path",filename));
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the view is shown, every touch on the activity is passed to it for moving and
        // scaling the picture.
        return pictureView != null && pictureView.getVisibility() == View.VISIBLE ? pictureView.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tracingEnabled) {
            TraceLog.debug(logTag, "PictureScreen onDestroy  ");
        }
        if (null != pictureView) {
            // With the field nulled, a task that finishes later throws a NullPointerException in
            // onPostExecute, whose handler recycles the bitmap.
            pictureView.release();
            pictureView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result carrying no paths leaves the screen open with nothing loaded.
        if(RESULT_OK==resultCode&&100==requestCode)
        {
            ArrayList<String> paths =  data.getStringArrayListExtra("select_result");
            if(null!=paths&&paths.size()>0) {
                String path=paths.get(0);
                pictureView.setImagePath(path);
                loadImage(path);
            }
        }else
            finish();
    }

    private void loadImage(String path) {
        if (null != path) {
            if (tracingEnabled) {
                TraceLog.debug(logTag, "getData:" + path);
            }
            // Only one decode runs at a time; a path that arrives while a task is running reaches
            // the view through setImagePath but is not decoded here.
            if (null == loadTask) {
                loadTask = new ImageLoadTask(this);
                loadTask.execute(path);
            }
        }
    }

    /**
     * Static and holding the activity only weakly, so a running task does not keep a destroyed
     * activity reachable.
     */
    private static final class ImageLoadTask extends AsyncTask<String, Long, Bitmap> {
        private final WeakReference<PictureScreenActivity> activityRef;

        public ImageLoadTask(PictureScreenActivity context) {
            activityRef = new WeakReference<PictureScreenActivity>(context);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Throws a NullPointerException once the activity is gone, so the catch skips
                // showing the dialog.
                activityRef.get().getResources();
                ResponseChecker.showDialog(activityRef.get());
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onCancelled() {
            if (tracingEnabled) {
                TraceLog.debug(logTag, "Get Uri Task onCancelled");
            }
            ResponseChecker.dismissDialog();
            if (null != activityRef && null != activityRef.get()) {
                try {
                    activityRef.get().loadTask = null;
                } catch (NullPointerException e) {
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            Bitmap bitmap = null;
            try {
                if (tracingEnabled) {
                    TraceLog.debug(logTag, "Start GetUriTask :" + arg0[0]);
                }
                // Runs off the main thread and writes the activity field directly; a cleared
                // reference throws here and the catch leaves bitmap null.
                activityRef.get().rotation = ImageResizer.readExifRotation(arg0[0]);

                bitmap = ImageResizer.loadScaledBitmap(arg0[0]);
            } catch (Throwable ex) {
                if (tracingEnabled) {
                    TraceLog.debug(logTag, "GetUriTask error:" + ex.getMessage());
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ResponseChecker.dismissDialog();
            // Without a live activity, or after cancel, the bitmap is recycled instead of shown.
            if (isCancelled() || null == activityRef.get()) {
                if (null != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return;
            }

            PictureScreenActivity activity = activityRef.get();
            try {
                // Cleared first, so a later pick can start a new task even if showing this bitmap
                // fails.
                activity.loadTask = null;
                if (null != bitmap && !bitmap.isRecycled()) {
                    activity.pictureView.setImage(bitmap);
                }else {
                    ToastUtils.showText(activity, "获取图片失败");
                }
            } catch (NullPointerException e) {
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }
        }

    }

}
