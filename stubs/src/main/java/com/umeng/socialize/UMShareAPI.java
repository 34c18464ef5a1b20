// Stand-in for Umeng share and sign-in (not served): answers as a phone without the platform apps, unless a test sets an account or share result.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Boolean> shareResults = new EnumMap<>(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        if (Config.appName == null) {
            Config.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return INSTANCE;
    }

    /** Test control: the platform's app counts as installed and sign-in answers with this profile (uid, name, ...); null removes it. */
    public static synchronized void setTestAccount(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new HashMap<>(profile));
        }
    }

    /** Test control: the platform's app counts as installed and a share to it ends in onResult (true) or onCancel (false); null removes it. */
    public static synchronized void setTestShareResult(SHARE_MEDIA platform, Boolean success) {
        if (success == null) {
            shareResults.remove(platform);
        } else {
            shareResults.put(platform, success);
        }
    }

    public static synchronized void clearTest() {
        accounts.clear();
        shareResults.clear();
    }

    static synchronized Boolean shareResult(SHARE_MEDIA platform) {
        return shareResults.get(platform);
    }

    static Throwable missingClient(SHARE_MEDIA platform) {
        return new Throwable("没有安装" + platform.getClientName() + "客户端");
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> profile;
        synchronized (this) {
            profile = accounts.get(platform);
        }
        listener.onStart(platform);
        if (profile == null) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, missingClient(platform));
        } else {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(profile));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
