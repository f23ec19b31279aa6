/*
 * Picker callback that copies the first picked value into MyApplyActivity's selectedSkin and shows
 * it in skinView.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.support.libs.widgets.OptionPickerDialog;

class MyApplyFieldListener implements OptionPickerDialog.OnPickListener
{

    final MyApplyActivity activity;

    MyApplyFieldListener(MyApplyActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] values)
    {
        String selectedValue = values[0];
        // The view is written only when the value differs; TextUtils.equals also treats two nulls
        // as equal, so a null pick over a null field does nothing.
        if (!TextUtils.equals(activity.selectedSkin, selectedValue))
        {
            activity.selectedSkin = selectedValue;
            activity.skinView.setText(activity.selectedSkin);
        }
    }
}
