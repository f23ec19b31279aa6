/*
 * Edits a product description that mixes text and inline pictures and hands it back to the caller
 * as tagged text. Each picture is an ImageSpan laid over the literal "<img src='…'/>" characters,
 * so the Editable's string always carries the markup while the span draws the image.
 * renderDescription turns stored content into such spans. New pictures arrive from the gallery
 * picker or the camera through onActivityResult, and ImageInsertTask decodes and inserts them off
 * the main thread. On publish, clickRightButton checks the length, rebuilds the image lists from
 * the spans, then either uploads the first local picture or calls finishWithResult.
 */
package com.valrara.beautiful.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.support.libs.activity.BaseActivity;
import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.utils.FileDownloader;
import com.support.libs.utils.ImageResizer;
import com.support.libs.utils.KeyboardInputDetector;
import com.support.libs.utils.ToastUtils;
import com.support.libs.utils.TraceLog;
import com.support.libs.utils.graphics.ImageCache;
import com.support.libs.volley.toolbox.UploadListener;
import com.support.libs.widgets.BitmapSpan;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements HeightChangeListener so that, on KitKat or later, KeyboardInputDetector reports taps
 * on the picture and camera toggles back to this activity.
 */
public class ProductDesNewActivity extends BaseActivity implements KeyboardInputDetector.HeightChangeListener {
    private EditText descEdit;
    /**
     * Built only on KitKat or later; on older releases it stays null, and handlePickerAction then
     * skips its reset.
     */
    private KeyboardInputDetector imageSelector;
    /**
     * Set each time the camera is launched and left set afterwards. onActivityResult relies on
     * this to treat a result without a selection list as a capture.
     */
    private File captureFile;

    /**
     * Every capture writes to this same file, so each new photo overwrites the last one;
     * onActivityResult copies it to a unique name before use.
     */
    private static final String tmpImagePath = TaskExecutor.picDir + "tmp.jpg";
    private static final boolean kitkatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    ImageView picButton;
    private LinearLayout fragmentContainer;
    /**
     * Placeholder shown while a picture loads. setupView fixes its bounds to the same width used
     * for every inserted image.
     */
    private Drawable loadingDrawable;
    private int screenWidth;
    /**
     * Width every inserted picture is scaled to; each height follows that image's own aspect
     * ratio.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Read from the "id" extra and used as the result code in finishWithResult.
     */
    private int requestId;
    /**
     * Text outside the image spans, rebuilt on every publish by parseImageSpans and used for the
     * second length check.
     */
    private StringBuilder plainText;
    String descriptionText;
    private int position;
    /**
     * Keyed by character offset; the TreeMap keeps its entries in text order.
     */
    Map<Integer, String> imageUrlsByPosition;
    ImageView cameraButton;
    /**
     * Local file paths of pictures that still need uploading; parseImageSpans never adds entries
     * that contain "http".
     */
    ArrayList<String> pendingImagePaths;

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }
    @Override
    public void onBackPressed() {
        this.clickLeftButton();
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "发布";
    }

    @Override
    protected void clickLeftButton() {
        // Sets RESULT_OK with no "save_des" extra before the base class handles the button.
        // onBackPressed also routes here, so backing out reports no edited text from this method.
        setResult(Activity.RESULT_OK);
        super.clickLeftButton();
    }

    @Override
    protected void clickRightButton() {
        Editable editable = descEdit.getText();
        // Trimmed string of the Editable, which includes the literal img tags behind every image
        // span.
        descriptionText = editable.toString().trim();
        // Drops the newline that insertion puts before each image, so the returned text has each
        // tag directly after the preceding text.
        descriptionText = descriptionText.replace("\n<img", "<img");
        plainText = new StringBuilder();

        // Three checks run in order: the text is non-empty, it has at least 20 characters once
        // tags and newlines are stripped, and it has more than 20 characters outside the image
        // spans.
        if (!TextUtils.isEmpty(descriptionText)) {
            if (hasEnoughText(descriptionText)) {
                parseImageSpans(editable);

                // This count must exceed 20, so text with exactly 20 characters passes
                // hasEnoughText but shows the toast here.
                if (plainText.toString().replaceAll("\n", "").length() > 20) {
                    if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
                        // Only the first local picture is sent from here and the activity stays
                        // open; the return value is not used.
                        uploadPendingImages();
                    } else {
                        if (descriptionText.contains("<img")) {
                            if (imageUrlsByPosition != null && imageUrlsByPosition.size() == 0) {
                            }
                        }
                        // With nothing to upload, the description is returned at once.
                        finishWithResult();
                    }
                } else {
                    ToastUtils.showText(this, "请输入20-1000个字数");
                }
            } else {
                ToastUtils.showText(this, "除了图片，还需输入20-1000个字");

            }
        } else {
            ToastUtils.showText(this, "请输入20-1000个字数");

        }
    }

    /**
     * Walks the ImageSpans in the Editable, appending the text between them to plainText and
     * recording each tag's src. Example: for "abc<img src='x.jpg'/>" with a span over offsets 3 to
     * 21, "abc" is appended, "x.jpg" goes to pendingImagePaths and imageUrlsByPosition gets 3 →
     * "x.jpg".
     */
    private void parseImageSpans(Editable editable) {
        int start = 0;
        int end = 0;

        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);


        // With no spans the whole text is plain. The loop below then does nothing, and the tail
        // append after it is skipped.
        if (spans.length <= 0) {
            plainText.append(editable.toString());
        }
        if (pendingImagePaths == null) {
            pendingImagePaths = new ArrayList<>();
        }
        if (imageUrlsByPosition == null) {
            imageUrlsByPosition = new TreeMap<>();
        }
        // Both collections are rebuilt from scratch, so a picture the user deleted from the text
        // is not uploaded.
        pendingImagePaths.clear();
        imageUrlsByPosition.clear();
        for (ImageSpan target : spans) {
            // BitmapSpan entries are skipped; only plain image spans stand for "<img"
            // runs.
            if (target instanceof BitmapSpan)
                continue;
            start = editable.getSpanStart(target);
            // end still holds the previous span's end (0 before the first span), so this appends
            // only the text between consecutive spans.
            if (end <= start) {
                plainText.append(editable.toString().substring(end, start));
            }
            end = editable.getSpanEnd(target);

            String url = editable.toString().substring(start, end);
            // Span text of six characters or fewer is ignored.
            if (url.length() > 6) {
                // take the value between "src='" and "'/>"
                int srcStart = url.indexOf("src=") + 5;
                // In "<img src='x.jpg'/>", "src=" is at 5, so srcStart is 10, the first character
                // after the quote. "/>" is at 16, so srcEnd is 15, the closing quote, which gives
                // "x.jpg".
                int srcEnd = url.lastIndexOf("/>") - 1;
                if (srcStart != -1 && srcEnd > srcStart && srcEnd < url.length()) {
                    String src = url.substring(srcStart, srcEnd);
                    // A remote URL only has its position recorded; a local path is also queued for
                    // upload.
                    if (!src.contains("http")) {
                        pendingImagePaths.add(src);
                    }
                    imageUrlsByPosition.put(start, src);
                } else {
                    TraceLog.error("Lib.Activity", "url failed:" + url);
                }
            }
        }

        // Appends whatever follows the last span.
        if (spans.length > 0 && end <= editable.length()) {
            plainText.append(editable.toString().substring(end, editable.length()));
        }
    }

    /**
     * Strips the tags before counting. The pattern is non-greedy, so only each tag is removed and
     * any text between two images is kept.
     */
    private boolean hasEnoughText(String text) {
        // For "<img src='a'/>\nhello", the tag and the newline are removed and 5 characters
        // remain.
        int count = text.trim().replaceAll("\\<.*?\\>", "").replaceAll("\n", "").length();

        return count >= 20;
    }

    @Override
    protected void setupView() {
        // Missing extras give -1 for the id (the value of RESULT_OK), null text and position 0.
        requestId = getIntent().getIntExtra("id", -1);
        descriptionText = getIntent().getStringExtra("content_text");
        position = getIntent().getIntExtra("position", 0);
        descEdit = (EditText) findViewById(R.id.use_des_edit);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
        // Starts hidden; on KitKat or later it is handed to KeyboardInputDetector as its panel.
        fragmentContainer.setVisibility(View.GONE);

        picButton = (ImageView) findViewById(R.id.input_btn_pic);
        cameraButton = (ImageView) findViewById(R.id.input_btn_camera);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        loadingDrawable = getResources().getDrawable(R.drawable.default_loading);
        // Example: a 1080-pixel screen and a 60-pixel cut give imageWidth 1020, and a 200×100
        // placeholder then gets a height of 1020 × 100 / 200 = 510.
        imageWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.apply_image_width_cut);
        imageHeight = imageWidth * loadingDrawable.getIntrinsicHeight() / loadingDrawable.getIntrinsicWidth();
        loadingDrawable.setBounds(0, 0, imageWidth, imageHeight);

        // Restores a previously saved description, including its pictures, before the toggles are
        // wired.
        if (!TextUtils.isEmpty(descriptionText)) {
            renderDescription(descriptionText);
        }
        // On KitKat or later the detector owns both toggles and reports taps through
        // onHeightChanged. Earlier releases use plain click listeners and pass a null selector.
        if (kitkatOrLater) {
            imageSelector = KeyboardInputDetector.forActivity(this).setPanel(fragmentContainer).setEditText(descEdit).
                            attachToggle(picButton).
                            attachToggle(cameraButton).
                            init();
            imageSelector.setHeightListener(this);

        } else {
            picButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePickerAction(v.getId(), imageSelector);
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePickerAction(v.getId(), imageSelector);
                }
            });
        }

        if (TaskExecutor.isSamsung) {
            cameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_publish_use_describe;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Both branches use request code 202; onActivityResult tells them apart only by whether data
     * carries a selection list.
     */
    void handlePickerAction(int id, KeyboardInputDetector selector) {
        switch (id) {
            case R.id.input_btn_pic:
                if (selector != null)
                    selector.reset();
                // The picker returns its choice in the "select_result" list that onActivityResult
                // reads.
                startActivityForResult(new Intent(this, MultiImageSelectorActivity.class).putExtra("select_count_mode", 0).putExtra("show_camera", false).
                        putExtra("center_title", getString(R.string.personal_picture)), 202);
                break;
            case R.id.input_btn_camera:
                if (selector != null)
                    selector.reset();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // captureFile is assigned before launch so that onActivityResult can find the
                // photo, because the camera returns no path.
                captureFile = new File(tmpImagePath);
                try {
                    // Creates the picture directory so the camera app can write there. Any failure
                    // is ignored and the launch goes ahead.
                    File file = new File(TaskExecutor.picDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e) {
                }
                // With EXTRA_OUTPUT set, the camera writes the full photo to captureFile instead
                // of returning a thumbnail in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                startActivityForResult(intent, 202);
                break;
        }
    }

    private void renderDescription(String content) {
        if ((!TextUtils.isEmpty(content))) {
            descEdit.setText("");
            if (content.contains("<img")) {
                String plainText = null;
                int index = 0;
                int lastIndex = 0;
                while ((index = content.indexOf("<img")) != -1) {

                    // Text before the next tag is appended and content is cut to start at the tag,
                    // so on the next pass index is 0 and the tag branch runs.
                    if (index != 0) {
                        plainText = content.substring(0, index);
                        descEdit.append(CommonUtils.toExpressionText(this, plainText, (int) descEdit.getTextSize()));

                        content = content.substring(index, content.length());

                        continue;
                    }

                    // lastIndex points just past the first "/>", so the tag is consumed whether or
                    // not a URL is found in it.
                    lastIndex = content.indexOf("/>") + 2;
                    String tag = content.substring(0, lastIndex);
                    int startIndex = tag.indexOf("http");
                    // The URL runs from the first "http" to the end of the first ".jpg". With no
                    // ".jpg", endIndex is -1 + 4 = 3, which is not above 5, so the tag is dropped
                    // without an image.
                    int endIndex = tag.indexOf(".jpg") + 4;
                    if (endIndex > index + 5) {
                        String imgUrl = content.substring(startIndex, endIndex);


                        if (imageUrlsByPosition == null) {
                            imageUrlsByPosition = new TreeMap<>();
                        }
                        imageUrlsByPosition.put(index, imgUrl);
                        String imgUrlText = "<img src='" + imgUrl + "'/>";
                        SpannableString spanImage = buildImageSpan(loadingDrawable, imgUrlText);
                        // The newline goes in first so that the task's offset, the length after
                        // it, is exactly where the placeholder starts.
                        descEdit.append("\n");
                        // execute only queues the task. onPostExecute runs later on the main
                        // thread, after the placeholder below has been appended, and replaces that
                        // many characters with the loaded span. Both spans carry the same tag
                        // text, so the replaced range matches the placeholder exactly.
                        new ImageInsertTask(descEdit.getText().length(), false).execute(imgUrl);
                        descEdit.append(spanImage);
                    }
                    content = content.substring(lastIndex, content.length());

                }

                if (!TextUtils.isEmpty(content)) {
                    descEdit.append(CommonUtils.toExpressionText(this, content, (int) descEdit.getTextSize()));
                }

            } else {
                descEdit.append(CommonUtils.toExpressionText(this, content, (int) descEdit.getTextSize()));
            }
        }
    }


    @Override
    public void onHeightChanged(View parent, int keyboardHeight) {
        // Forwards the id of the view the detector reports, so the picture and camera toggles
        // reach the same branches as the click listeners used before KitKat.
        handlePickerAction(parent.getId(), imageSelector);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and requestCode is not checked.
        if (resultCode == RESULT_OK) {
            String targetPath = null;
            // A camera capture returns no selection list because EXTRA_OUTPUT was set, so a null
            // intent, or one without a selection list, is read as the camera result.
            if ((data == null || !data.hasExtra("select_result")) && captureFile != null) {
                targetPath = captureFile.getAbsolutePath();

            } else {
                // Only the first selected picture is used.
                ArrayList<String> imagesPath = data.getStringArrayListExtra("select_result");
                targetPath = imagesPath.get(0);

            }
            if (!TextUtils.isEmpty(targetPath)) {
                Bitmap bitmap = null;
                // A GIF is inserted from its own path and is not re-encoded. Any other image is
                // scaled, saved as a new timestamped JPEG in picDir, and that copy is inserted.
                if (targetPath.contains(".gif")) {
                    addImage(targetPath);
                } else {
                    try {
                        bitmap = ImageResizer.loadScaledBitmap(targetPath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // A fresh name for each image keeps a later capture from overwriting a
                            // picture already in the text, because the camera always writes
                            // tmpImagePath.
                            targetPath = TaskExecutor.picDir + System.currentTimeMillis() + ".jpg";
                            CommonUtils.saveBitmap(targetPath, bitmap);
                            addImage(targetPath);
                        } else {

                            ToastUtils.showText(this, "获取图片失败!");
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        // The decoded bitmap is needed only to write the file, so it is recycled
                        // whatever the outcome.
                        if (bitmap != null)
                            bitmap.recycle();
                    }
                }


            }
            if (TaskExecutor.tracingEnabled)
                Log.i("Lib.Activity", "file exist =" + new File(targetPath).exists());
        }
    }

    /**
     * Queues the local path for upload and starts loading it. The span goes in at the cursor
     * position read here, after focus has been requested.
     */
    public void addImage(String path) {
        if (descEdit != null) {

            // Both collections are created together here, and parseImageSpans rebuilds them again
            // on publish.
            if (pendingImagePaths == null) {
                pendingImagePaths = new ArrayList<String>();
                imageUrlsByPosition = new TreeMap<>();
            }
            pendingImagePaths.add(path);
            if (!descEdit.hasFocus()) {
                descEdit.requestFocus();
            }
            new ImageInsertTask(descEdit.getSelectionStart(), true).execute(path);
        }
    }

    private static void showKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    /**
     * Loads one picture off the main thread, then puts its span into descEdit. It either inserts
     * at a saved cursor offset after a newline, or replaces a placeholder of the same length.
     */
    private class ImageInsertTask extends AsyncTask<String, Void, SpannableString> {
        /**
         * true inserts at insertOffset; false replaces the placeholder that starts at
         * insertOffset.
         */
        private boolean insertAtCursor;
        private int insertOffset;


        public ImageInsertTask(int insertOffset, boolean atCursor) {
            this.insertOffset = insertOffset;
            insertAtCursor = atCursor;
        }

        @Override
        protected SpannableString doInBackground(String... params) {
            return loadImageSpan(params);
        }

        @Override
        protected void onPostExecute(SpannableString result) {
            insertSpan(result);
        }

        /**
         * Returns null on any failure, and insertSpan then does nothing.
         */
        protected SpannableString loadImageSpan(String... paths) {
            String bucket = null;
            try {
                bucket = paths[0];
                if (TextUtils.isEmpty(bucket)) {
                    return null;
                }
                String path = bucket;
                // A remote picture is downloaded once, to a file in the temp cache named by the
                // URL's MD5, and is read from that file afterwards.
                if (bucket.startsWith("http")) {
                    bucket = TaskExecutor.tempCacheDir + CommonUtils.md5(bucket);
                    File file = new File(bucket);
                    if (!file.exists()) {
                        FileDownloader.download(BeautifulApp.instance, path, bucket);
                    }
                }
                try {
                    ImageCache cache = BeautifulApp.instance.getImageCache();
                    // The memory cache is keyed by the local file path.
                    BitmapDrawable bitmapDrawable = cache.getFromMemoryCache(bucket);
                    if (bitmapDrawable == null) {
                        Resources resources = getResources();
                        DisplayMetrics metrics = resources.getDisplayMetrics();
                        // Decoded to at most screen size, then stored in the cache for later
                        // lookups.
                        Bitmap bitmap = ImageResizer.loadBitmap(bucket,
                                metrics.widthPixels, metrics.heightPixels,
                                cache, false);
                        if (bitmap == null || bitmap.isRecycled()) {
                            return null;
                        }
                        cache.createDrawable(bucket, bitmap, resources);
                        bitmapDrawable = new BitmapDrawable(resources, bitmap);
                    }

                    if (bitmapDrawable != null) {
                        // Scales to imageWidth while keeping the aspect ratio. Example: an 800×600
                        // bitmap with imageWidth 1020 gets a height of 1020 × 600 / 800 = 765.
                        int intrinsicHeight = imageWidth * bitmapDrawable.getIntrinsicHeight() / bitmapDrawable.getIntrinsicWidth();
                        bitmapDrawable.setBounds(0, 0, imageWidth, intrinsicHeight);
                        // The tag keeps the original path or URL, not the cache file, so
                        // parseImageSpans recovers the value the user chose.
                        String imgUrlText = "<img src='" + path + "'/>";
                        return buildImageSpan(bitmapDrawable, imgUrlText);
                    }
                } catch (Throwable throwable) {

                }
            } catch (Throwable throwable) {
                TraceLog.error("Lib.Activity", "failed to load image");
            }
            return null;
        }

        protected void insertSpan(SpannableString result) {
            if (result != null && descEdit != null) {


                Log.d("Lib.Activity", "insert position:" + insertOffset + ",origin text:" + descEdit.getText().toString());
                try {
                    if (insertAtCursor) {

                        // The newline goes first and the span right after it, so the picture
                        // starts on its own line. clickRightButton removes that newline before the
                        // tag.
                        descEdit.getText().insert(insertOffset, "\n");
                        descEdit.getText().insert(insertOffset + 1, result);

                        showKeyboard(ProductDesNewActivity.this, descEdit);
                    } else {
                        // Replaces the placeholder with the same tag text that renderDescription
                        // appended.
                        descEdit.getText().replace(insertOffset, insertOffset + result.length(), result);
                    }
                } catch (Exception e) {
                    // If the offset is no longer valid, such as when the text shrank while the
                    // image loaded, the span is appended at the end instead.
                    descEdit.append(result);
                }
            }
        }
    }

    /**
     * Wraps the tag text in one ImageSpan that covers all of it, so the editor draws the picture
     * while the text keeps the markup. SPAN_EXCLUSIVE_EXCLUSIVE stops text typed at either edge
     * from joining the span. Returns null for empty text.
     */
    public SpannableString buildImageSpan(Drawable drawable, String imgUrlText) {
        if (!TextUtils.isEmpty(imgUrlText)) {
            ImageSpan imageSpan = new ImageSpan(drawable);

            SpannableString spanImgUrlText = new SpannableString(imgUrlText);
            spanImgUrlText.setSpan(imageSpan, 0, imgUrlText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanImgUrlText;
        }
        return null;
    }

    /**
     * One listener object is shared by every upload started from this activity.
     */
    private UploadListener uploadListener = new ProductDesNewUploadListener(this);

    /**
     * Starts an upload for the first path that does not start with "http" and returns false.
     * Returns true when nothing is left to upload.
     */
    public boolean uploadPendingImages() {
        boolean done = true;

        if (pendingImagePaths != null && pendingImagePaths.size() > 0) {
            for (String url : pendingImagePaths) {
                if (!url.startsWith("http")) {
                    uploadImage(url);
                    done = false;
                    break;
                }
            }
        }
        return done;
    }

    public void uploadImage(String path) {
        ResponseChecker.uploadImage(this, "https://api.example/app/api/v1/file/upload", UserManager.getToken(), "1", path, uploadListener);
    }


    /**
     * With text present, the result code is requestId rather than RESULT_OK, and the marked-up
     * text goes in "save_des". Empty text gives RESULT_OK with no data.
     */
    public void finishWithResult() {
        if (!TextUtils.isEmpty(descriptionText)) {
            Intent intent = new Intent();
            intent.putExtra("save_des", descriptionText);
            setResult(requestId, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();

    }

}
