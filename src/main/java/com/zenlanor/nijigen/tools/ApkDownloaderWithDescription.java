/*
 * Runs the same download as ApkDownloader.download but passes a description for the notification;
 * the queued id is not returned.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;

/** ApkDownloader with the update text shown in the download notification. */
public final class ApkDownloaderWithDescription {

    private ApkDownloaderWithDescription() {}

    public static void download(Context context, String downloadUrl, String description, String appName) {
        ApkDownloader.enqueue(context, downloadUrl, description, appName);
    }
}
