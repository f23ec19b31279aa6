package com.support.libs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.support.libs.R;
import com.support.libs.fragment.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择页面，内容为 {@link MultiImageSelectorFragment}。
 * <p/>
 * 参数：select_count_mode（0 单选，1 多选，默认多选）、max_select_count（多选上限，默认9）、
 * show_camera（是否显示拍照，默认显示）、default_result（多选时已选的图片路径）、center_title（标题）；
 * 结果：select_result，选中图片路径的列表
 */
public class MultiImageSelectorActivity extends BaseActivity implements MultiImageSelectorFragment.Callback {

    private ArrayList<String> resultList = new ArrayList<String>();
    private int mode;
    private int maxCount;
    private boolean showCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先读取参数，BaseActivity 的 onCreate 会用到 createFragment 与 getRightButtonText
        Intent intent = getIntent();
        mode = intent.getIntExtra("select_count_mode", 1);
        maxCount = intent.getIntExtra("max_select_count", 9);
        showCamera = intent.getBooleanExtra("show_camera", true);
        ArrayList<String> defaults = savedInstanceState != null
                ? savedInstanceState.getStringArrayList("select_result")
                : intent.getStringArrayListExtra("default_result");
        if (mode == 1 && defaults != null) {
            resultList = new ArrayList<String>(defaults);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("select_result", resultList);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", R.layout.fragment_multi_image_layout);
        bundle.putInt("select_count_mode", mode);
        bundle.putInt("max_select_count", maxCount);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putStringArrayList("default_result", resultList);
        MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupView() {
        String title = getIntent().getStringExtra("center_title");
        setTitleText(TextUtils.isEmpty(title) ? "选择图片" : title);
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    /**
     * 多选时右上角为“完成”按钮
     */
    @Override
    protected CharSequence getRightButtonText() {
        return mode == 1 ? "完成" : null;
    }

    @Override
    protected void clickRightButton() {
        if (!resultList.isEmpty()) {
            finishWithResult();
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        resultList.clear();
        resultList.add(path);
        finishWithResult();
    }

    @Override
    public void onImageSelected(String path) {
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
    }

    @Override
    public void onImageUnselected(String path) {
        resultList.remove(path);
    }

    @Override
    public void onCameraShot(File imageFile) {
        if (imageFile != null) {
            resultList.add(imageFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", resultList));
        finish();
    }
}
