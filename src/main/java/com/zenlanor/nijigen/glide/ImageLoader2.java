/*
 * A Glide RequestManager whose string and resource-id loads return GlideRequest, a RequestBuilder
 * that adds defaultOptions for a centre crop.
 */
package com.zenlanor.nijigen.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's RequestManager (what Glide.with hands back).
 */
public class ImageLoader2 extends RequestManager {

    public ImageLoader2(Glide glide, Context context) {
        super(glide, context);
    }

    @Override
    public GlideRequest load(String string) {
        // Returning the subclass lets callers chain defaultOptions after load.
        return new GlideRequest(this, string);
    }

    @Override
    public GlideRequest load(Integer resourceId) {
        return new GlideRequest(this, resourceId);
    }

    /**
     * The request builder with the app's own option.
     */
    public static class GlideRequest extends RequestBuilder {

        GlideRequest(ImageLoader2 loader, Object model) {
            super(loader, model);
        }

        /**
         * Only applies centerCrop; load does not call it, so callers must add it themselves.
         */
        public RequestBuilder defaultOptions() {
            return centerCrop();
        }
    }
}
