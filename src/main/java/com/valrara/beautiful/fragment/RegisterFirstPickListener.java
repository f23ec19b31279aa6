/*
 * Picker callback for RegisterPageFragment2's age field: it stores the first picked value as age,
 * shows it, and switches the text to the default colour. values must hold at least one entry.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

import com.valrara.beautiful.R;
import com.support.libs.widgets.OptionPickerDialog;

class RegisterFirstPickListener implements OptionPickerDialog.OnPickListener {
    final RegisterPageFragment2 fragment;

    RegisterFirstPickListener(RegisterPageFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPick(DialogInterface dialog, String[] values) {
        fragment.age = values[0];
        fragment.ageView.setText(fragment.age);
        fragment.ageView.setTextColor(fragment.getResources().getColor(R.color.text_default_color));
    }
}
