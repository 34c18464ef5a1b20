/*
 * Static helpers that check whether the app has a running task, start its launcher activity in a
 * new task with a type extra, and read the installed version name with AppConfig.VERSION_NAME as
 * the fallback.
 */
package com.zenlanor.nijigen.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenlanor.nijigen.AppConfig;

import java.util.List;

public final class AppUtils {

    private AppUtils() {}

    /** Whether a task of the given package holds activities, i.e. the app is open. */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks. A missing ActivityManager or a null list counts as not alive.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Matches only the root activity's package, so a task rooted in another app counts as
            // not alive even if it holds one of ours.
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Starts the component in a new task with the push type under "flag", which WelcomeActivity reads. */
    public static void startApp(Context context, ComponentName component, String type) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        // NEW_TASK is required when context is not an activity. RESET_TASK_IF_NEEDED brings an
        // existing task back to its launch state, as the launcher does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("flag", type);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName falls back to the compiled constant, and so does a package that
            // cannot be found.
            return name == null ? AppConfig.VERSION_NAME : name;
        } catch (PackageManager.NameNotFoundException e) {
            return AppConfig.VERSION_NAME;
        }
    }

    public static String getAppVersion(Context context) {
        // Returns exactly what getVersionName returns.
        return getVersionName(context);
    }
}
