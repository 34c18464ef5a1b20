// Stand-in for Glide 4.x (not usable as served): the request builder.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final RequestManager requestManager;
    private final Object model;
    private RequestOptions options = new RequestOptions();
    private float thumbnail;

    protected RequestBuilder(RequestManager requestManager, Object model) {
        this.requestManager = requestManager;
        this.model = model;
    }

    public RequestBuilder centerCrop() {
        options = options.k();
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        options = options.f(resourceId);
        return this;
    }

    public RequestBuilder error(int resourceId) {
        options = options.g(resourceId);
        return this;
    }

    /**
     * Unlike the library, this neither checks for the main thread nor picks a transformation from
     * the view's scale type.
     */
    public void into(ImageView view) {
        new SingleRequest(requestManager.glide, requestManager.context, model, options, thumbnail, view).begin();
    }

    public RequestBuilder dontAnimate() {
        options = options.o();
        return this;
    }

    public RequestBuilder dontTransform() {
        options = options.p();
        return this;
    }

    public RequestBuilder override(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    public RequestBuilder skipMemoryCache(boolean skip) {
        options = options.d(skip);
        return this;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy);
        return this;
    }

    /** A copy at this fraction of the size is shown first. */
    public RequestBuilder thumbnail(float sizeMultiplier) {
        thumbnail = sizeMultiplier;
        return this;
    }
}
