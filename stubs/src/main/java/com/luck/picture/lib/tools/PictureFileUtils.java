// Stand-in for PictureSelector 2.x (not served): cache clean-up.
package com.luck.picture.lib.tools;

import android.content.Context;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** Compress and crop write no copies here, so there is no picker cache to delete. */
    public static void deleteCacheDirFile(Context context) {
    }
}
