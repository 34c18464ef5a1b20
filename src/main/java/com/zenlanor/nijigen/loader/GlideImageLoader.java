/*
 * Loads banner images through the app's ImageLoader2 for the given context.
 */
package com.zenlanor.nijigen.loader;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.zenlanor.nijigen.glide.GlideUtil;
import com.zenlanor.nijigen.glide.ImageLoader2;

/**
 * The banner's image loader: path is a drawable id or an image URL.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoader2 requests = GlideUtil.withContext(context);
        // Checked first: an Integer is loaded as a resource id, and anything else is turned into
        // text, so a null path becomes the string "null".
        if (path instanceof Integer) {
            requests.load((Integer) path).into(imageView);
        } else {
            requests.load(String.valueOf(path)).into(imageView);
        }
    }
}
