/*
 * Edits a product usage description that mixes text and pictures in one EditText. Each picture is
 * an ImageSpan laid over the literal text "<img src='...'/>", so the editable text itself is the
 * markup. setupView fills the editor from the "content_text" extra through setContentWithImages,
 * which puts a placeholder span for each tag and starts InsertImageTask to fetch and decode the
 * real picture. New pictures come from the picker or camera (request 202), pass through
 * onActivityResult and addImage, and are inserted at the cursor. Publishing runs extractImages to
 * split out plain text, local paths and URLs, checks the length, then uploads pending images or
 * calls saveAndFinish.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.UploadListener;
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
import android.text.Spannable;
import android.text.SpannableString;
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
import com.support.libs.utils.TraceLog;
import com.support.libs.utils.KeyboardInputDetector;
import com.support.libs.utils.ToastUtils;
import com.support.libs.utils.graphics.ImageCache;
import com.support.libs.widgets.BitmapSpan;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import static com.support.libs.storage.AppPaths.picDir;
import static com.support.libs.storage.AppPaths.tempCacheDir;
import static com.valrara.beautiful.common2.TaskExecutor.isSamsung;
import static com.valrara.beautiful.common2.TaskExecutor.tracingEnabled;

/**
 * 编辑使用描述
 */
public class ProductDesActivity extends BaseActivity implements KeyboardInputDetector.HeightChangeListener{
    /**
     * Fixed camera output file, written over on every capture.
     */
    private static final String tempImagePath = picDir + "tmp.jpg";
    private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private String hintText;
    private EditText editText;
    private LinearLayout fragmentContainer;
    private KeyboardInputDetector mediaInputHelper;
    private File cameraFile;
    /**
     * Paths of pictures not yet on a server; appended by addImage and rebuilt by extractImages on
     * publish.
     */
    ArrayList<String> localImagePaths;
    /**
     * TreeMap keyed by a tag's start offset in the text, so iteration follows text order.
     */
    Map<Integer,String> imageUrlsByPosition;
    private int screenWidth;
    /**
     * Both size fields are set in setupView. For example, a 1080 px screen with a 60 px cut gives
     * imageWidth 1020; a 200x150 loading drawable then gives imageHeight 1020*150/200 = 765.
     */
    private int imageWidth;
    private int imageHeight;
    private Drawable loadingDrawable;
    /**
     * Taken from the "position" extra and later used as the result code in saveAndFinish.
     */
    private int position;
    String contentText;
    /**
     * The text with every image tag removed; built by extractImages and used only for the length
     * check.
     */
    private StringBuilder plainText;
    ImageView pictureButton;
    ImageView cameraButton;

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public void onBackPressed() {
        clickLeftButton();
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "发布";
    }

    @Override
    protected void clickLeftButton() {
        // Back and the left button both return RESULT_OK with no data, so the caller receives no
        // "save_des" text.
        setResult(RESULT_OK);
        super.clickLeftButton();
    }

    @Override
    protected void clickRightButton() {
        Editable editable = editText.getText();
        contentText=editable.toString().trim();
        // Drops the newline that the editor puts before each picture, so a reload, which adds one
        // again, does not pile up blank lines.
        contentText=contentText.replace("\n<img","<img");
        plainText=new StringBuilder();
        if(!TextUtils.isEmpty(contentText)) {
            this.extractImages(editable);
            // Newlines are not counted, so 51 visible characters pass and 50 do not, whatever the
            // number of pictures.
            if (plainText.toString().replaceAll("\n","").length()>50){
                if(null!=localImagePaths&&localImagePaths.size()>0){
                    uploadPendingImages();
                }else{
                    saveAndFinish();
                }
            }else {
                ToastUtils.showText(this,"请输入50-1000个字数");
            }
        }else {
            ToastUtils.showText(this,"请输入50-1000个字数");
        }
    }

    private void extractImages(Editable editable){
        ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);
        int imageSpanStart;
        int start=0;
        if(imageSpans.length<=0)
            plainText.append(editable.toString());
        if(null==localImagePaths){
            localImagePaths = new ArrayList<String>();
        }
        if(null==imageUrlsByPosition){
            imageUrlsByPosition=new TreeMap<Integer, String>();
        }
        localImagePaths.clear();
        imageUrlsByPosition.clear();
        for (ImageSpan span : imageSpans) {
            // BitmapSpan images are inline icons, not attached pictures, so they are left out of
            // both lists.
            if(span instanceof BitmapSpan)
                continue;
            imageSpanStart = editable.getSpanStart(span);
            // Appends the text between the previous tag's end and this tag's start.
            if(start<=imageSpanStart){
                plainText.append(editable.toString().substring(start, imageSpanStart));
            }
            start = editable.getSpanEnd(span);
            String imgTag = editable.toString().substring(imageSpanStart, start);
            if (imgTag.length()>6){
                // Worked example: for "<img src='a.jpg'/>", "src=" is at 5, so the start is 10
                // (just past the quote). "/>" is at 16, so the end is 15, and substring(10, 15)
                // gives "a.jpg".
                int indexOfSrc = imgTag.indexOf("src=")+5;
                int indexEnd = imgTag.lastIndexOf("/>")-1;
                if (indexOfSrc == -1 || indexEnd <=indexOfSrc || indexEnd >= imgTag.length()) {
                    TraceLog.error("Lib.Activity","url failed:"+imgTag);
                    continue;
                }
                String path=imgTag.substring(indexOfSrc, indexEnd);
                // Anything without "http" is taken as a local file that still needs uploading, but
                // every path goes into the position map.
                if(!path.contains("http")){
                    localImagePaths.add(path);
                }
                imageUrlsByPosition.put(imageSpanStart,path);
            }
        }
        // Adds any text after the last image. When there are no spans, the whole text was already
        // appended earlier, so nothing is added here.
        if(imageSpans.length>0&&start<=editable.length()) {
            plainText.append(editable.toString().substring(start, editable.length()));
        }
    }


    @Override
    protected void setupView() {
        hintText = getIntent().getStringExtra("hint_text");
        contentText = getIntent().getStringExtra("content_text");
        position=getIntent().getIntExtra("position",0);
        editText=findViewById(R.id.use_des_edit);
        fragmentContainer=findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);
        pictureButton=findViewById(R.id.input_btn_pic);
        cameraButton=findViewById(R.id.input_btn_camera);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        loadingDrawable = getResources().getDrawable(R.drawable.default_loading);
        imageWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.apply_image_width_cut);
        // Keeps the loading drawable's aspect ratio at the editor's image width; later pictures
        // are sized the same way in InsertImageTask.
        imageHeight = imageWidth * loadingDrawable.getIntrinsicHeight() / loadingDrawable.getIntrinsicWidth();
        loadingDrawable.setBounds(0, 0, imageWidth, imageHeight);
        if (!TextUtils.isEmpty(hintText))
            editText.setHint(hintText);
        if(!TextUtils.isEmpty(contentText)) {
            setContentWithImages(contentText);
        }
        // From KitKat on, the picture and camera buttons are driven by KeyboardInputDetector, which
        // calls onHeightChanged. Before that they get plain click listeners.
        if (isKitKatOrLater) {
            mediaInputHelper=KeyboardInputDetector.forActivity(this)
                    .setPanel(fragmentContainer)
                    .setEditText(editText)
                    .attachToggle(this.pictureButton)
                    .attachToggle(this.cameraButton)
                    .init();
            mediaInputHelper.setHeightListener(this);
        }else {
            this.pictureButton.setOnClickListener(new ProductDesPrimaryClickListener(this));
            this.cameraButton.setOnClickListener(new ProductDesSecondaryClickListener(this));
        }
        // On devices flagged isSamsung the camera button is hidden, so only the picker is offered.
        if(isSamsung)
            cameraButton.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_publish_use_describe;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both buttons use request code 202, and onActivityResult tells the sources apart by the
     * "select_result" extra rather than the code. input may be null and is reset only when given.
     */
    void onInputButton(int id,KeyboardInputDetector input) {
        switch (id) {
            case R.id.input_btn_pic: {
                /*打开手机相册*/
                if (input !=null) {
                    input.reset();
                }
                startActivityForResult(new Intent(this, MultiImageSelectorActivity.class)
                        .putExtra("select_count_mode", 0)
                        .putExtra("show_camera", false)
                        .putExtra("center_title",getString(R.string.personal_picture))
                ,202);
                break;
            }
            case R.id.input_btn_camera: {
                /*打开手机相机*/
                if (input != null) {
                    input.reset();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // picDir is created first, because the camera app writes straight into the file
                // passed as EXTRA_OUTPUT.
                cameraFile = new File(tempImagePath);
                try{
                    File dir=new File(picDir);
                    if(!dir.exists())
                        dir.mkdirs();
                }catch (Exception er){}
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, 202);
                break;
            }
        }
    }

    private void setContentWithImages(String contentWithImages){
        if(TextUtils.isEmpty(contentWithImages))
            return;
        editText.setText("");
        if(contentWithImages.contains("<img")){
            int tagStart;
            // Each pass cuts the head off the string: leading text is appended with expression
            // formatting, and a leading tag becomes a placeholder picture.
            while ((tagStart=contentWithImages.indexOf("<img"))!=-1){
                if(tagStart!=0) {
                    String beForeInsertStr=contentWithImages.substring(0, tagStart);
                    editText.append(CommonUtils.toExpressionText(this,beForeInsertStr,(int)editText.getTextSize()));
                    contentWithImages = contentWithImages.substring(tagStart, contentWithImages.length());
                }else {
                    // Assumes the image URL starts with "http" and ends at the closing quote before
                    // "/>". Tags that don't meet this are dropped, and the text then resumes after "/>".
                    int imgIndex=contentWithImages.indexOf("/>")+2;
                    int indexOfSrc = contentWithImages.indexOf("http");
                    int srcEnded=imgIndex-3;
                    if(indexOfSrc!=-1&&srcEnded>indexOfSrc) {
                        String url = contentWithImages.substring(indexOfSrc, srcEnded);
                        if (imageUrlsByPosition == null)
                            imageUrlsByPosition = new TreeMap<Integer, String>();
                        imageUrlsByPosition.put(tagStart,url);
                        SpannableString spannableString = createImageSpan(loadingDrawable, "<img src=\'" + url + "\'/>");
                        editText.append("\n");
                        // The offset is taken after the newline, so it is where the placeholder is
                        // about to start. The task's result arrives later on the main thread,
                        // after the append below. It rebuilds the same tag text, so its length
                        // matches and the replace covers exactly the placeholder.
                        new InsertImageTask(editText.getText().length(),false).execute(url);
                        editText.append(spannableString);
                    }
                    contentWithImages=contentWithImages.substring(imgIndex,contentWithImages.length());
                }
            }
            if(!TextUtils.isEmpty(contentWithImages))
                editText.append(CommonUtils.toExpressionText(this,contentWithImages,(int)editText.getTextSize()));
        }else {
            editText.append(CommonUtils.toExpressionText(this,contentWithImages,(int)editText.getTextSize()));
        }
    }


    @Override
    public void onHeightChanged(View view,int height) {
        // Dispatches on the id of the toggle that KeyboardInputDetector reports.
        onInputButton(view.getId(), mediaInputHelper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String path=null;
            // A result carrying "select_result" comes from the picker. Otherwise the path comes
            // from the camera file passed as EXTRA_OUTPUT.
            ArrayList<String> selected = null==data ? null : data.getStringArrayListExtra("select_result");
            if (null!=selected&&!selected.isEmpty()) {
                path = selected.get(0);
            } else if (null!=cameraFile) {
                path = cameraFile.getAbsolutePath();
            }

            if(!TextUtils.isEmpty(path)) {
                // GIF paths are inserted unchanged. Other images are decoded scaled and written as
                // a new timestamped JPEG in picDir, and that copy is what gets inserted.
                if(path.contains(".gif")) {
                    addImage(path);
                }
                else {
                    Bitmap scaledBitmap = null;
                    try {
                        scaledBitmap = ImageResizer.loadScaledBitmap(path);
                        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                            path = picDir + System.currentTimeMillis() + ".jpg";
                            CommonUtils.saveBitmap(path, scaledBitmap);
                            addImage(path);
                        } else
                            ToastUtils.showText(this, "获取图片失败!");
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }finally{
                        // Only the in-memory bitmap is recycled; the saved JPEG stays for the
                        // insert task to read.
                        if(null!=scaledBitmap)
                            scaledBitmap.recycle();
                    }
                }

            }

            if (tracingEnabled) {
                Log.i("Lib.Activity", "file exist =" + new File(path).exists());
            }


        }

    }
    /**
     * Records the path as pending upload and inserts the picture at the cursor. Focus is requested
     * first so the selection start is a real cursor position.
     */
    public void addImage(String path){
        if(null!=editText) {
            if(null==localImagePaths) {
                localImagePaths = new ArrayList<String>();
                imageUrlsByPosition=new TreeMap<Integer, String>();
            }
            localImagePaths.add(path);
            if (!editText.hasFocus())
                editText.requestFocus();
            new InsertImageTask(editText.getSelectionStart(),true).execute(path);
        }
    }



    /**
     * Loads one picture into an ImageSpan off the main thread. Insert mode adds it at a position;
     * replace mode swaps out a placeholder of the same length.
     */
    private class InsertImageTask extends AsyncTask<String, Void, SpannableString> {
        private int insertPosition;
        private boolean insertMode;

        public InsertImageTask(int position,boolean insertMode) {
            this.insertPosition = position;
            this.insertMode=insertMode;
        }

        @Override
        protected void onPostExecute(SpannableString result) {
            insertImageSpan(result);
        }

        @Override
        protected SpannableString doInBackground(String... params) {
            SpannableString imageText=null;
            String originalPath;
            try {
                 originalPath = params[0];
                if(TextUtils.isEmpty(originalPath))
                    return null;
                String netPath=originalPath;
                if (netPath.startsWith("http")) {
                    // A remote picture is cached in tempCacheDir under the md5 of its URL and
                    // downloaded only when that file is missing. Any failure returns null, and
                    // nothing is inserted.
                    originalPath=tempCacheDir+CommonUtils.md5(netPath);
                    File imgFile =new File(originalPath);
                    if(!imgFile.exists())
                        FileDownloader.download(BeautifulApp.instance,netPath, originalPath);
                }
            }catch (Throwable ex){
                TraceLog.error("Lib.Activity","failed to load image");
                return imageText;
            }
            try {
                ImageCache imageCache = BeautifulApp.instance.getImageCache();
                // The memory cache is tried first. Otherwise the file is decoded with the screen
                // size as bounds and added to the cache.
                BitmapDrawable drawable = imageCache.getFromMemoryCache(originalPath);
                if(null==drawable) {
                    Resources resources = ProductDesActivity.this.getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Bitmap bm = ImageResizer.loadBitmap(originalPath, dm.widthPixels, dm.heightPixels, imageCache, false);
                    if(null!=bm&&!bm.isRecycled()) {
                        imageCache.createDrawable(originalPath, bm, resources);
                        drawable = new BitmapDrawable(resources, bm);
                    }
                }
                if(null!=drawable) {
                    int width = imageWidth;
                    // Scales to imageWidth and keeps the aspect ratio, e.g. an 800x600 picture at
                    // width 1020 gets height 765.
                    int height = width * drawable.getIntrinsicHeight()
                            / drawable.getIntrinsicWidth();
                    drawable.setBounds(0, 0, width, height);
                    // The tag holds params[0], the original URL or path rather than the cache
                    // file, so extractImages later recovers what the user chose.
                    imageText = createImageSpan(drawable, "<img src=\'" + params[0] + "\'/>");
                }
            }catch (Throwable ex){
            }
            return imageText;
        }

        protected void insertImageSpan(SpannableString result) {
            if(null!=result&&null!=editText) {
                Log.d("Lib.Activity","insert position:"+insertPosition+",origin text:"+editText.getText().toString());
                try {
                    // Insert mode puts a newline at the position and the span right after it. If
                    // the position no longer fits the text, the exception handler appends the span
                    // at the end instead.
                    if (insertMode) {
                        editText.getText().insert(insertPosition, "\n");
                        editText.getText().insert(insertPosition+1, result);
                        showKeyboard(ProductDesActivity.this,editText);
                    } else {
                        editText.getText().replace(insertPosition, insertPosition+result.length(), result);
                    }
                }catch (Exception ex){
                    editText.append(result);
                }

            }
        }

    }

    private static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(BeautifulApp.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * The span covers the whole tag text, so deleting the picture in the editor also deletes its
     * tag; an empty html gives null.
     */
    public SpannableString createImageSpan(Drawable drawable,String html){
        if(!TextUtils.isEmpty(html)) {
            ImageSpan imageSpan = new ImageSpan(drawable);
            SpannableString spannableString = new SpannableString(html);
            spannableString.setSpan(imageSpan, 0, html.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        return null;
    }

    /**
     * 上传图片
     */
    public boolean uploadPendingImages() {
        // Starts at most one upload per call, for the first non-http path, and returns false. A
        // true result means nothing was left to upload.
        if(null!=localImagePaths&&localImagePaths.size()>0){
            for(String filePath:localImagePaths){
                if(!filePath.startsWith("http")){
                    uploadImage(filePath);
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private UploadListener uploadListener=new ProductDesUploadListener(this);

    /*上传图片*/
    public void uploadImage(String filePath){
        ResponseChecker.uploadImage(this, "https://api.example/beauty/api/v1/file/upload", UserManager.getToken(), "1",filePath, uploadListener);
    }


    /**
     * 保存编辑内容
     */
    public void saveAndFinish(){
        // The result code is the caller's position value rather than RESULT_OK, and the text
        // carries the image tags with their sources.
        if(!TextUtils.isEmpty(contentText)){
            Intent intent = new Intent();
            intent.putExtra("save_des", contentText);
            setResult(position,intent);
        }else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
