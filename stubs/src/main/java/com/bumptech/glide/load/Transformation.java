// Stand-in for Glide 4.x (not usable as served): a transformation applied to a decoded resource.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> extends Key {
    /**
     * Takes and returns the bare T, where the library passes a Resource wrapper.
     */
    T transform(Context context, T resource, int outWidth, int outHeight);
}
