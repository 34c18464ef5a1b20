/*
 * Shows a short toast from any thread by reposting itself to the main looper.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {}

    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        // A null context is dropped first. Off the main thread, the same call is posted to the
        // main looper, and that second pass reaches makeText.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
