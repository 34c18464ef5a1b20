/*
 * Names the device for requests by the ANDROID_ID setting, read through the application's content
 * resolver. The model name is used when there is no application instance or the id is empty.
 */
package com.zenlanor.nijigen.tools;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenlanor.nijigen.NijigenApplication;

public final class DeviceUtil {

    private DeviceUtil() {}

    /** The ANDROID_ID of this device, or the model name when there is none. */
    public static String getDeviceId() {
        String id = null;
        // Without an application instance there is no resolver to ask, so id stays null and the
        // model name is returned.
        if (NijigenApplication.getInstance() != null) {
            id = Settings.Secure.getString(NijigenApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? Build.MODEL : id;
    }

    /** The same value as getDeviceId, so every request names the device alike. */
    public static String getDeviceInfo() {
        return getDeviceId();
    }
}
