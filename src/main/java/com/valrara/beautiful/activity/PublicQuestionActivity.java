/*
 * Question-asking screen. The right title button checks the trimmed title and, if it is long
 * enough, opens a confirmation dialog whose listener receives that title. Back, whether from the
 * title bar or the device key, asks for confirmation only when text has been entered. Submitting
 * and leaving are carried out by the two dialog listeners.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;

/**
 * 提问页：在当前话题（intent的themeId）下输入问题标题并提交
 */
public class PublicQuestionActivity extends BaseActivity {

    /**
     * Assigned in setupView; onBackPressed tolerates it still being null.
     */
    private EditText titleEdit;

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "提交";
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_public_question_layout;
    }

    @Override
    protected void setupView() {
        setTitleText("提问");
        titleEdit = (EditText) findViewById(R.id.et_title);
    }

    @Override
    protected void clickRightButton() {
        String title = titleEdit.getText().toString().trim();
        // Titles shorter than 5 characters after trimming are rejected. For example, "  abcd "
        // trims to 4 characters and shows the toast.
        if (title.length() < 5) {
            ToastUtils.showText(this, "问题字数限制为5-150字");
        } else {
            // 确认对话框：右边的取消按钮（BUTTON_POSITIVE）留在本页，左边的确定按钮提交
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage((CharSequence) "确定提交？");
            builder.setCancelText("确定").setConfirmText("取消");
            // The listener receives the trimmed title as it is at this moment, so later edits do
            // not change what is submitted.
            builder.setOnButtonClickListener(new PublicQuestionSubmitDialogListener(this, title));
            builder.create().show();
        }
    }

    @Override
    protected void clickLeftButton() {
        // The title-bar back button goes through the same confirmation as the device back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 输入过内容时先确认是否放弃
        if (titleEdit != null && !TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setMessage((CharSequence) "放弃此次编辑？");
            builder.setCancelText("放弃").setConfirmText("取消");
            builder.setOnButtonClickListener(new PublicQuestionExitDialogListener(this));
            builder.create().show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
