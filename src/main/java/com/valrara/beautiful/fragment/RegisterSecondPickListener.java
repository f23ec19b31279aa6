/*
 * Picker callback for RegisterPageFragment2's sex field: it stores the first picked value as sex,
 * shows it, and switches the text to the default colour. values must hold at least one entry.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

import com.valrara.beautiful.R;
import com.support.libs.widgets.OptionPickerDialog;

class RegisterSecondPickListener implements OptionPickerDialog.OnPickListener {
    final RegisterPageFragment2 fragment;

    RegisterSecondPickListener(RegisterPageFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] values) {
        fragment.sex = values[0];
        fragment.sexView.setText(fragment.sex);
        fragment.sexView.setTextColor(fragment.getResources().getColor(R.color.text_default_color));
    }
}
