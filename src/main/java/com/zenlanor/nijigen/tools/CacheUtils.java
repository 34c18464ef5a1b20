/*
 * Sums and deletes the files under the internal cache folder, and under the external one only
 * while external storage is mounted. Both jobs walk the tree recursively, and the total is
 * formatted in 1024-based units for display.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Measures and clears the internal and external cache folders of the app. */
public final class CacheUtils {

    private CacheUtils() {}

    /**
     * When external storage is not mounted, the external folder's bytes are left out of the total.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null or missing path counts as 0 and a file counts as its length. A directory sums its
     * children, and a null listing adds nothing.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Empties the folder but keeps the folder itself. Subfolders are emptied first because
     * delete() removes only empty directories, and a failed delete is ignored.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /** Sizes as the Settings screen shows them: "0KB", "512KB", "1.2MB", "2.5GB". */
    private static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // For example, 1,572,864 bytes is 1536 KB, which is not under 1024, so it becomes 1.5 MB
        // and "1.5MB". Locale.US keeps the decimal point as the separator.
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }
}
