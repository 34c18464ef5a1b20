// Stand-in for Umeng analytics (not served, and its service can't be reached here): the calls this app makes; nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
