package com.support.libs.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 常用对话框：确认框、提示框与加载框
 */
public class DialogUtils {

    /**
     * 显示确认对话框
     *
     * @param message      提示文字
     * @param negativeText 左边按钮文字，点击回调 BUTTON_NEGATIVE；为空时不显示
     * @param positiveText 右边按钮文字，点击回调 BUTTON_POSITIVE；为空时不显示
     */
    public static Dialog showConfirmDialog(Context context, String message, String negativeText, String positiveText,
                                           DialogInterface.OnClickListener listener) {
        return showDialog(context, null, message, positiveText, negativeText, listener);
    }

    /**
     * 显示无标题对话框，同 {@link #showConfirmDialog}
     *
     * @param message      提示文字
     * @param negativeText 左边按钮文字，点击回调 BUTTON_NEGATIVE；为空时不显示
     * @param positiveText 右边按钮文字，点击回调 BUTTON_POSITIVE；为空时不显示
     */
    public static Dialog showDialog(Context context, String message, String negativeText, String positiveText,
                                    DialogInterface.OnClickListener listener) {
        return showDialog(context, null, message, positiveText, negativeText, listener);
    }

    /**
     * 显示对话框
     *
     * @param title        标题，为空时不显示
     * @param message      提示文字
     * @param positiveText 确定按钮文字，点击回调 BUTTON_POSITIVE；为空时不显示
     * @param negativeText 取消按钮文字，点击回调 BUTTON_NEGATIVE；为空时不显示
     */
    public static Dialog showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                    DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, listener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, listener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 显示只有一个按钮的提示对话框
     *
     * @param title      标题，为空时不显示
     * @param message    提示文字，为空时不显示
     * @param buttonText 按钮文字，点击回调 BUTTON_POSITIVE
     */
    public static Dialog showAlertDialog(Context context, String title, String message, String buttonText,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(TextUtils.isEmpty(buttonText) ? "确定" : buttonText, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 创建加载对话框（进度条加文字），由调用者显示
     *
     * @param textRes 文字资源ID
     */
    public static Dialog createLoadingDialog(int textRes, Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setText(textRes);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
