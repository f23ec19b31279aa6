package com.support.libs.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 消息对话框：一段文字和一个或两个按钮（左边取消，右边确定），界面由代码构建；
 * 点击按钮时以 DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE 回调监听器，然后关闭对话框
 */
public class MessageDialog extends Dialog {

    /**
     * Private so that instances are only made through Builder.create(), which builds the content
     * and window settings.
     */
    private MessageDialog(Context context) {
        super(context);
    }

    /**
     * 对话框构建器，每个设置方法都返回构建器本身，可以链式调用
     */
    public static class Builder {
        private final Context context;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener listener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Defaults to true, so the back key closes the dialog unless the caller turns it off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 对话框文字
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 右边确定按钮的文字，点击回调 BUTTON_POSITIVE
         */
        public Builder setPositiveButton(String text) {
            this.positiveText = text;
            return this;
        }

        /**
         * 同 {@link #setPositiveButton(String)}
         */
        public Builder setPositiveText(String text) {
            return setPositiveButton(text);
        }

        /**
         * 同 {@link #setPositiveButton(String)}
         */
        public Builder setConfirmText(String text) {
            return setPositiveButton(text);
        }

        /**
         * 只有一个按钮时的按钮文字，点击回调 BUTTON_POSITIVE
         */
        public Builder setButtonText(String text) {
            return setPositiveButton(text);
        }

        /**
         * 左边取消按钮的文字，点击回调 BUTTON_NEGATIVE；不设置则只有一个按钮
         */
        public Builder setNegativeButton(String text) {
            this.negativeText = text;
            return this;
        }

        /**
         * 同 {@link #setNegativeButton(String)}
         */
        public Builder setNegativeText(String text) {
            return setNegativeButton(text);
        }

        /**
         * 同 {@link #setNegativeButton(String)}
         */
        public Builder setCancelText(String text) {
            return setNegativeButton(text);
        }

        /**
         * 按钮点击监听器，which 为 BUTTON_POSITIVE 或 BUTTON_NEGATIVE
         */
        public Builder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 同 {@link #setOnButtonClickListener(DialogInterface.OnClickListener)}
         */
        public Builder setButtonListener(DialogInterface.OnClickListener listener) {
            return setOnButtonClickListener(listener);
        }

        /**
         * 同 {@link #setOnButtonClickListener(DialogInterface.OnClickListener)}
         */
        public Builder setOnDialogClickListener(DialogInterface.OnClickListener listener) {
            return setOnButtonClickListener(listener);
        }

        /**
         * 同 {@link #setOnButtonClickListener(DialogInterface.OnClickListener)}
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            return setOnButtonClickListener(listener);
        }

        /**
         * 只用于确定按钮的监听器，设置后确定按钮不再回调 {@link #setOnButtonClickListener} 设置的监听器
         */
        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            // Takes precedence over the shared listener for the positive button only; the negative
            // button always uses the shared listener.
            this.positiveListener = listener;
            return this;
        }

        /**
         * 返回键能否关闭对话框，默认可以
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 创建对话框
         */
        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context);
            // Must run before setContentView(); Android refuses window features once content has
            // been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            // Touches outside never close the dialog; only the buttons, or the back key when
            // cancelable, do.
            dialog.setCanceledOnTouchOutside(false);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(6));
            // Gives white rounded corners; these only show because the window background is made
            // transparent below.
            root.setBackgroundDrawable(background);

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xff333333);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setGravity(Gravity.CENTER);
            messageView.setMinHeight(dp(80));
            messageView.setPadding(dp(20), dp(24), dp(20), dp(24));
            root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View line = new View(context);
            line.setBackgroundColor(0xffdddddd);
            // Divider height is 1 raw pixel, not dp, so it stays a hairline on every density.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            // A null or empty negative text leaves out the left button and its divider, and the
            // positive button then fills the whole row.
            if (!TextUtils.isEmpty(negativeText)) {
                // Added first so the cancel button sits on the left.
                buttons.addView(createButton(dialog, negativeText, DialogInterface.BUTTON_NEGATIVE, listener, 0xff666666),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                View divider = new View(context);
                divider.setBackgroundColor(0xffdddddd);
                buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The positive button is always present; an empty or null text falls back to the
            // default label.
            String positive = TextUtils.isEmpty(positiveText) ? "确定" : positiveText;
            buttons.addView(createButton(dialog, positive, DialogInterface.BUTTON_POSITIVE,
                            positiveListener != null ? positiveListener : listener, 0xffff5a7e),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            dialog.setContentView(root);
            // getWindow() is checked for null before the window is styled.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // Multiplies before dividing, so integer math keeps precision; for example, 1080
                // px wide gives 1080 * 4 / 5 = 864 px.
                params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            return dialog;
        }

        /**
         * 同 {@link #create()}
         */
        public MessageDialog build() {
            return create();
        }

        private TextView createButton(final MessageDialog dialog, String text, final int which,
                                      final DialogInterface.OnClickListener clickListener, int textColor) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs while the dialog is still showing, and dismiss follows
                    // whether or not a listener was set.
                    if (clickListener != null) {
                        clickListener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return button;
        }

        private int dp(float value) {
            // The cast truncates; for example, dp(6) at density 2.75 gives 16.5, which becomes 16
            // px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
