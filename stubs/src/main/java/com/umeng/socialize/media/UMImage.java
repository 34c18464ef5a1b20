// Stand-in for Umeng share (not served): an image to share, from a resource; the stand-in sends nothing, so it keeps nothing of it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
