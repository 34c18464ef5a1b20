/*
 * Holds either an activity or a fragment and lazily creates one ImageLoader2 for it through
 * GlideUtil, reused for every later load.
 */
package com.zenlanor.nijigen.loader;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.zenlanor.nijigen.glide.GlideUtil;
import com.zenlanor.nijigen.glide.ImageLoader2;

/**
 * Hands out the ImageLoader2 of the screen that owns it.
 */
public class ImageLoadHelper {

    private Activity activity;
    private Fragment fragment;
    private ImageLoader2 requests;

    public ImageLoadHelper(Activity activity) {
        this.activity = activity;
    }

    public ImageLoadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public ImageLoader2 getRequests() {
        if (requests == null) {
            // The fragment wins when it is set; each constructor sets only one of the two owners.
            requests = fragment != null ? GlideUtil.withSupportFragment(fragment) : GlideUtil.withActivity(activity);
        }
        return requests;
    }

    public void loadImage(int resId, int placeholderResId, int errorResId, ImageView imageView) {
        // The placeholder shows while loading, and the error image shows if loading fails.
        getRequests().load(resId).placeholder(placeholderResId).error(errorResId).into(imageView);
    }
}
