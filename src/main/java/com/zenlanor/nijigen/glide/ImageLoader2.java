package com.zenlanor.nijigen.glide;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's RequestManager (what Glide.with hands back). c(...) and a(View) are the short names of
 * load(...) and clear(View).
 */
public class ImageLoader2 extends RequestManager {

    public ImageLoader2(Glide glide, Context context) {
        super(glide, context);
    }

    @Override
    public GlideRequest load(String string) {
        return new GlideRequest(this, string);
    }

    @Override
    public GlideRequest load(Integer resourceId) {
        return new GlideRequest(this, resourceId);
    }

    public GlideRequest c(String string) {
        return load(string);
    }

    public GlideRequest c(Integer resourceId) {
        return load(resourceId);
    }

    public void a(View view) {
        clear(view);
    }

    /**
     * The request builder with the app's own option.
     */
    public static class GlideRequest extends RequestBuilder {

        GlideRequest(ImageLoader2 loader, Object model) {
            super(loader, model);
        }

        public RequestBuilder defaultOptions() {
            return centerCrop();
        }
    }
}
