/*
 * Collects a complaint text and a few pictures shown in a three-column grid, then uploads the
 * pictures and asks for confirmation before posting. imagePaths holds local paths, uploaded URLs
 * and the string "0", which stands for the add cell. submit checks the text length, then
 * uploadNext works through imagePaths one entry at a time: it starts uploads through the shared
 * uploadListener and moves finished URLs into uploadedUrls. The confirm and exit dialogs hand
 * their buttons to separate listener classes.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.support.libs.activity.BaseActivity;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ImageResizer;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;
import com.support.libs.widgets.MessageDialog;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.ImageGridAdapter;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PublicComplaintActivity extends BaseActivity {

    EditText contentEdit;
    MyRecyclerView imageList;
    /**
     * Each entry is a local file path, an uploaded http URL, or "0" for the add cell.
     */
    List<String> imagePaths;
    /**
     * Uploaded URLs keyed 0, 1, 2 and so on, in the order uploadNext moves them out of imagePaths.
     */
    Map<Integer, String> uploadedUrls;

    private LinearLayout.LayoutParams listParams;
    private int itemWidth;
    private ImageGridAdapter imageAdapter;
    private UploadListener uploadListener = new PublicComplaintUploadListener(this);


    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "提交 ";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_public_complaint_layout;
    }

    @Override
    protected void clickRightButton() {
        submit();
    }

    @Override
    protected void clickLeftButton() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only non-blank text triggers the discard dialog. Otherwise the saved "feedback_content"
        // value is cleared and the screen closes.
        if (contentEdit != null && !TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage((CharSequence) "放弃此次编辑？");
            builder.setCancelText("放弃").setConfirmText("取消");
            builder.setOnButtonClickListener(new PublicComplaintExitDialogListener(this));
            builder.create().show();

        } else {
            SharedPrefs.putStringValue(PublicComplaintActivity.this, "feedback_content", "");
            finish();
        }

    }

    @Override
    protected void setupView() {
        // Cell width for three columns after the margins. Example: (1080 − 4×20 − 2×30) / 3 = 313
        // pixels.
        itemWidth = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelOffset(R.dimen.water_horizontal_margin) * 4 - getResources().getDimensionPixelOffset(R.dimen.water_horizontal_margin_new) * 2) / 3;
        imagePaths = new ArrayList<>();
        // The grid starts with just the add cell.
        imagePaths.add("0");
        contentEdit = (EditText) findViewById(R.id.feedback_edit);
        imageList = (MyRecyclerView) findViewById(R.id.my_list);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setBackgroundColor(getResources().getColor(R.color.transparent));
        listParams = (LinearLayout.LayoutParams) imageList.getLayoutParams();
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        imageAdapter.setListener(new PublicComplaintImageSelectListener(this));
        imageList.setAdapter(imageAdapter);
        if (uploadedUrls == null) {
            uploadedUrls = new TreeMap<>();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Handles the first entry that needs action and returns false, or returns true when nothing
     * was started. A local path starts an upload. An http URL is moved into uploadedUrls and the
     * walk continues through submit or recursion. A lone "0" is dropped and submit runs. Example:
     * [http1] moves http1 to key 0, the list empties, and submit calls uploadNext again, which
     * returns true and shows the dialog.
     */
    public boolean uploadNext() {
        boolean done = true;
        if (imagePaths != null && imagePaths.size() > 0) {
            for (String imagePath : imagePaths) {
                if (!imagePath.startsWith("http") && !TextUtils.equals("0", imagePath)) {
                    done = false;
                    ResponseChecker.uploadImage(PublicComplaintActivity.this, "https://api.example/app/api/v1/file/upload", UserManager.getToken(), "1", imagePath, uploadListener);
                    break;
                } else {
                    if (imagePath.startsWith("http")) {
                        // Each removal is followed by break, so the for-each loop never continues
                        // over the modified list.
                        imagePaths.remove(imagePath);
                        uploadedUrls.put(uploadedUrls.size(), imagePath);
                        if (imagePaths.size() == 0) {
                            submit();
                        } else {
                            uploadNext();
                        }
                        done = false;
                        break;
                    } else if (TextUtils.equals("0", imagePath) && imagePaths.size() == 1) {
                        imagePaths.remove("0");
                        submit();
                        done = false;
                        break;
                    }
                }
            }

        }
        return done;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled, and only its first selected picture.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                    String selectedPicturePathCopy = pathList.get(0);
                    if (!TextUtils.isEmpty(selectedPicturePathCopy)) {
                        try {
                            bitmap = ImageResizer.loadScaledBitmap(selectedPicturePathCopy);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The scaled copy is saved under a timestamped name in the temp
                                // cache, and that path is added.
                                String path = AppPaths.tempCacheDir + System.currentTimeMillis() + ".jpg";
                                CommonUtils.saveBitmap(path, bitmap);
                                addImage(path);
                            } else {

                                ToastUtils.showText(this, "获取图片失败!");
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        } finally {
                            if (bitmap != null)
                                bitmap.recycle();
                        }
                    }
                }
                break;
        }
    }

    /**
     * New pictures go just before the add cell. Starting from ["0"], the first pick gives [p1,
     * "0"] and the second [p1, p2, "0"], after which the add cell is removed, leaving [p1, p2].
     * The layout and adapter are refreshed even when nothing was added.
     */
    private void addImage(String path) {
        if (imagePaths.size() <= 3) {
            if (imagePaths.size() == 1 && imagePaths.contains("0")) {
                imagePaths.add(0, path);
            } else {
                imagePaths.add(imagePaths.size() - 1, path);
            }
            if (imagePaths.size() == 3 && imagePaths.contains("0")) {
                imagePaths.remove("0");
            }
        }
        updateListLayout();
        imageList.getAdapter().notifyDataSetChanged();
    }

    final void updateListLayout() {
        if (imageList == null || listParams == null) {
            return;
        }
        listParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // More than three entries need two grid rows, otherwise one; each row is a cell width plus
        // icon_padding.
        if (imagePaths.size() > 3) {
            listParams.height = (itemWidth + getResources().getDimensionPixelOffset(R.dimen.icon_padding)) * 2;
        } else {
            listParams.height = itemWidth + getResources().getDimensionPixelOffset(R.dimen.icon_padding);
        }
        imageList.setLayoutParams(listParams);
    }

    /**
     * Puts the uploaded pictures back into the grid, with the add cell while fewer than two are
     * shown, after the confirmation is cancelled or the post fails.
     */
    final void restoreImages() {
        imagePaths.addAll(0, uploadedUrls.values());
        uploadedUrls.clear();
        if (imagePaths.size() < 2 && !imagePaths.contains("0")) {
            imagePaths.add("0");
        }
        updateListLayout();
        imageAdapter.notifyDataSetChanged();
    }

    final void submit() {
        // Needs at least 5 characters after trimming before any upload starts.
        if (contentEdit.getText().toString().trim().length() < 5) {
            ToastUtils.showText(this, "请输入5-150个字");
        } else {
            // The confirmation appears only when uploadNext reports nothing left to do; otherwise
            // the started upload or the nested submit carries on.
            if (uploadNext()) {
                MessageDialog.Builder builder = new MessageDialog.Builder(PublicComplaintActivity.this);
                builder.setMessage((CharSequence) "确定提交？");
                builder.setCancelText("确定").setConfirmText("取消");
                builder.setOnButtonClickListener(new PublicComplaintSubmitDialogListener(this));
                builder.create().show();
            }
        }
    }
}
