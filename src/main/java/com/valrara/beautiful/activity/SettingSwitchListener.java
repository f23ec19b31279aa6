/*
 * Keeps SettingActivity's updateSwitch and the stored key_pref_switch_3g_4g preference in step.
 * Switching on or off sets the switch state and saves the same boolean through SharedPrefs.
 */
package com.valrara.beautiful.activity;

import com.support.libs.widgets.SwitchView;
import com.valrara.beautiful.common2.SharedPrefs;

class SettingSwitchListener implements SwitchView.OnSwitchListener {
    final SettingActivity activity;

    SettingSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitchOn() {
        activity.updateSwitch.setState(true);
        SharedPrefs.putBooleanValue(activity, "key_pref_switch_3g_4g", true);
    }

    @Override
    public void onSwitchOff() {
        activity.updateSwitch.setState(false);
        SharedPrefs.putBooleanValue(activity, "key_pref_switch_3g_4g", false);
    }
}
