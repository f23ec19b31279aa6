/*
 * Builds a dialog in code that sits at the bottom of the screen: a title bar with cancel and
 * confirm text buttons, a divider, and a horizontal row holding one or two NumberPicker columns.
 * setOptions fills that row; it rebuilds the pickers and keeps the option arrays that confirm
 * later indexes with each picker's value. Confirm gathers the selected strings, passes them to the
 * listener and then dismisses. Cancel only cancels the dialog. If setOptions was never called,
 * confirm reports a one-element array holding null.
 */
package com.support.libs.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * 选项选择对话框：从底部弹出，一列（或两列）滚轮选项，点击确定后把选中的值回调给 {@link OnPickListener}
 */
public class OptionPickerDialog extends Dialog {

    /**
     * 选择结果监听器
     */
    public interface OnPickListener {
        /**
         * @param values 每列选中的值，第一列为 values[0]
         */
        void onPick(DialogInterface dialog, String[] values);
    }

    private final OnPickListener listener;
    /**
     * Applied to every picker built afterwards through setWrapSelectorWheel, so it cannot change
     * once the dialog exists.
     */
    private final boolean cyclic;
    private final LinearLayout pickerLayout;
    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    /**
     * Indexed by the matching picker's value, which createPicker limits to 0..length-1.
     */
    private String[] firstOptions;
    private String[] secondOptions;

    /**
     * @param listener 点击确定时的回调
     * @param cyclic   滚轮是否循环滚动
     */
    public OptionPickerDialog(Context context, OnPickListener listener, boolean cyclic) {
        super(context);
        this.listener = listener;
        this.cyclic = cyclic;
        // The window feature must be requested before setContentView below, which Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelButton = createButton(context, "取消", 0xff666666);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        titleBar.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A zero-width spacer with weight 1 takes all the leftover width, pushing cancel to the
        // left edge and confirm to the right.
        titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        TextView confirmButton = createButton(context, "确定", 0xffff5a7e);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        titleBar.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The title bar is 48dp tall. For example, at density 2 that is 96 px.
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

        View line = new View(context);
        line.setBackgroundColor(0xffdddddd);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        pickerLayout = new LinearLayout(context);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        pickerLayout.setGravity(Gravity.CENTER);
        root.addView(pickerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // Transparent window background, bottom gravity and full width make the white content look
        // like a sheet attached to the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * 设置选项
     *
     * @param options       第一列选项
     * @param secondOptions 第二列选项，为null时只有一列
     * @param selected      第一列默认选中的值，不在选项中时选中第一项
     */
    public void setOptions(List<String> options, List<String> secondOptions, String selected) {
        // Earlier pickers are removed, so each call replaces the columns instead of adding more.
        pickerLayout.removeAllViews();
        // A null list becomes an empty array, so createPicker and valueAt still get a non-null
        // array.
        firstOptions = options == null ? new String[0] : options.toArray(new String[options.size()]);
        firstPicker = createPicker(firstOptions);
        // indexOf gives -1 for a value not in the list. The picker then stays at its minimum, 0,
        // the first option. Example: options [a, b, c] with selected "b" gives index 1.
        int index = selected == null || options == null ? -1 : options.indexOf(selected);
        if (index >= 0) {
            firstPicker.setValue(index);
        }
        pickerLayout.addView(firstPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The second column is never preselected. It always starts at its first option.
        if (secondOptions != null) {
            this.secondOptions = secondOptions.toArray(new String[secondOptions.size()]);
            secondPicker = createPicker(this.secondOptions);
            pickerLayout.addView(secondPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            this.secondOptions = null;
            secondPicker = null;
        }
    }

    private NumberPicker createPicker(String[] values) {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps the picker's inner text field from taking focus, so the value is chosen by
        // scrolling and not by typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        // For an empty list, max stays 0 and does not become -1, so the range remains valid.
        picker.setMaxValue(Math.max(0, values.length - 1));
        // No labels are set for an empty list, so the wheel shows its numeric value instead.
        picker.setDisplayedValues(values.length == 0 ? null : values);
        picker.setWrapSelectorWheel(cyclic);
        return picker;
    }

    private void confirm() {
        String[] values;
        if (secondPicker != null) {
            // The result has two entries only when a second column exists, and one otherwise.
            values = new String[]{valueAt(firstOptions, firstPicker), valueAt(secondOptions, secondPicker)};
        } else {
            values = new String[]{valueAt(firstOptions, firstPicker)};
        }
        if (listener != null) {
            listener.onPick(this, values);
        }
        // The listener runs before dismiss, so the dialog is still showing during the callback.
        dismiss();
    }

    private static String valueAt(String[] options, NumberPicker picker) {
        // Gives null for an empty list or before setOptions. Otherwise the picker value indexes
        // the array directly.
        if (options == null || picker == null || options.length == 0) return null;
        return options[picker.getValue()];
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        return button;
    }

    private static int dp(Context context, float value) {
        // Converts dp to pixels with the display density, and the cast truncates. Example: 16dp at
        // density 1.5 is 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
