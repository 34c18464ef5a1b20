/*
 * Queues an APK download with the system DownloadManager, titled with the app name and saved in
 * the app's external Downloads folder. Both public entry points end in the one enqueue method.
 */
package com.zenlanor.nijigen.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/** Hands the update download to the system DownloadManager. */
public final class ApkDownloader {

    private ApkDownloader() {}

    public static void download(Context context, String downloadUrl, String appName) {
        enqueue(context, downloadUrl, null, appName);
    }

    /**
     * Returns the DownloadManager id of the queued request. The file is named appName + ".apk", so
     * "App" gives "App.apk". A null description leaves the notification without one, and the
     * notification stays visible after the download completes.
     */
    static long enqueue(Context context, String downloadUrl, String description, String appName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(appName);
        if (description != null) {
            request.setDescription(description);
        }
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
