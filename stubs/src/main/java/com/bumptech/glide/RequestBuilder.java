// Stand-in for Glide 4.x (not usable as served): the request builder, under the real and the obfuscated names the app calls.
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

    public void into(ImageView view) {
        new SingleRequest(requestManager.glide, requestManager.context, model, options, thumbnail, view).begin();
    }

    /** centerCrop() */
    public RequestBuilder i() {
        return centerCrop();
    }

    /** placeholder(int) */
    public RequestBuilder a(int resourceId) {
        return placeholder(resourceId);
    }

    /** error(int) */
    public RequestBuilder c(int resourceId) {
        return error(resourceId);
    }

    /** dontAnimate() */
    public RequestBuilder m() {
        options = options.o();
        return this;
    }

    /** dontTransform() */
    public RequestBuilder q() {
        options = options.p();
        return this;
    }

    /** override(int, int) */
    public RequestBuilder e(int width, int height) {
        options = options.override(width, height);
        return this;
    }

    /** skipMemoryCache(boolean) */
    public RequestBuilder c(boolean skip) {
        options = options.d(skip);
        return this;
    }

    /** diskCacheStrategy(DiskCacheStrategy) */
    public RequestBuilder a(DiskCacheStrategy strategy) {
        options = options.diskCacheStrategy(strategy);
        return this;
    }

    /** thumbnail(float): a copy at this fraction of the size is shown first */
    public RequestBuilder c(float sizeMultiplier) {
        thumbnail = sizeMultiplier;
        return this;
    }

    /** into(ImageView) */
    public void a(ImageView view) {
        into(view);
    }
}
