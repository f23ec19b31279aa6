/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver and
 * returns it unchanged.
 */
package com.valrara.beautiful.account;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public final class DeviceInfo {

    /**
     * 设备的ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
