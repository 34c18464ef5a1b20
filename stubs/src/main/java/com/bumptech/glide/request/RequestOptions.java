// Stand-in for Glide 4.x (not usable as served): the options of a load, under the real and the obfuscated names the app's AppRequestOptions overrides.
package com.bumptech.glide.request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.HashMap;
import java.util.Map;

public class RequestOptions implements Cloneable {
    private Resources.Theme theme;
    private int placeholderId;
    private Drawable placeholderDrawable;
    private int errorId;
    private Drawable errorDrawable;
    private int fallbackId;
    private Drawable fallbackDrawable;
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    private float sizeMultiplier = 1f;
    /**
     * Kept but never read by a load, where the library uses it to pick a video frame.
     */
    private long frame = -1;
    /**
     * This and encodeQuality are only kept, because with no disk cache nothing is encoded.
     */
    private Bitmap.CompressFormat encodeFormat;
    private int encodeQuality = -1;
    /**
     * Stored and merged, but no load reads it, so unlike in the library it changes no ordering.
     */
    private Priority priority = Priority.NORMAL;
    private DecodeFormat decodeFormat = DecodeFormat.DEFAULT;
    private Key signature;
    /**
     * Never passed to a decoder by a load here.
     */
    private Map<Option<?>, Object> values = new HashMap<>();
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private DownsampleStrategy downsampleStrategy = DownsampleStrategy.DEFAULT;
    private Class<?> resourceClass = Object.class;
    private Map<Class<?>, Transformation<?>> transformations = new HashMap<>();
    private ImageView.ScaleType scaleType;
    private boolean unlimitedSourceGeneratorsPool;
    private boolean onlyRetrieveFromCache;
    private boolean skipMemoryCache;
    private boolean dontAnimate;
    private int timeout;
    private boolean locked;
    private boolean autoClone;

    private RequestOptions copy() {
        try {
            RequestOptions copy = (RequestOptions) super.clone();
            copy.values = new HashMap<>(values);
            copy.transformations = new HashMap<>(transformations);
            copy.locked = false;
            copy.autoClone = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    private RequestOptions target() {
        if (autoClone) {
            return copy();
        }
        if (locked) {
            throw new IllegalStateException("You cannot modify locked RequestOptions, consider clone()");
        }
        return this;
    }

    public RequestOptions theme(Resources.Theme theme) {
        RequestOptions o = target();
        o.theme = theme;
        return o;
    }

    /**
     * A field is copied from other only when it differs from its default, and the booleans are
     * OR-ed, so other can never set a value back: if other had d(false), a true skipMemoryCache
     * stays true. The library tracks which options were set, so an explicit default does override
     * there.
     */
    public RequestOptions apply(RequestOptions other) {
        RequestOptions o = target();
        if (other.theme != null) o.theme = other.theme;
        if (other.placeholderId != 0 || other.placeholderDrawable != null) {
            o.placeholderId = other.placeholderId;
            o.placeholderDrawable = other.placeholderDrawable;
        }
        if (other.errorId != 0 || other.errorDrawable != null) {
            o.errorId = other.errorId;
            o.errorDrawable = other.errorDrawable;
        }
        if (other.fallbackId != 0 || other.fallbackDrawable != null) {
            o.fallbackId = other.fallbackId;
            o.fallbackDrawable = other.fallbackDrawable;
        }
        if (other.overrideWidth != -1) {
            o.overrideWidth = other.overrideWidth;
            o.overrideHeight = other.overrideHeight;
        }
        if (other.sizeMultiplier != 1f) o.sizeMultiplier = other.sizeMultiplier;
        if (other.frame != -1) o.frame = other.frame;
        if (other.encodeFormat != null) o.encodeFormat = other.encodeFormat;
        if (other.encodeQuality != -1) o.encodeQuality = other.encodeQuality;
        if (other.priority != Priority.NORMAL) o.priority = other.priority;
        if (other.decodeFormat != DecodeFormat.DEFAULT) o.decodeFormat = other.decodeFormat;
        if (other.signature != null) o.signature = other.signature;
        o.values.putAll(other.values);
        if (other.diskCacheStrategy != DiskCacheStrategy.AUTOMATIC) o.diskCacheStrategy = other.diskCacheStrategy;
        if (other.downsampleStrategy != DownsampleStrategy.DEFAULT) o.downsampleStrategy = other.downsampleStrategy;
        if (other.resourceClass != Object.class) o.resourceClass = other.resourceClass;
        o.transformations.putAll(other.transformations);
        if (other.scaleType != null) o.scaleType = other.scaleType;
        o.unlimitedSourceGeneratorsPool |= other.unlimitedSourceGeneratorsPool;
        o.onlyRetrieveFromCache |= other.onlyRetrieveFromCache;
        o.skipMemoryCache |= other.skipMemoryCache;
        o.dontAnimate |= other.dontAnimate;
        if (other.timeout != 0) o.timeout = other.timeout;
        return o;
    }

    public <T> RequestOptions a(Class<T> resourceClass, Transformation<T> transformation) {
        RequestOptions o = target();
        o.transformations.put(resourceClass, transformation);
        return o;
    }

    @SuppressWarnings("unchecked")
    public RequestOptions transforms(final Transformation<Bitmap>... transformations) {
        return a(Bitmap.class, new Transformation<Bitmap>() {
            @Override
            public Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
                for (Transformation<Bitmap> t : transformations) {
                    resource = t.transform(context, resource, outWidth, outHeight);
                }
                return resource;
            }
        });
    }

    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        if (sizeMultiplier < 0f || sizeMultiplier > 1f) {
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        }
        RequestOptions o = target();
        o.sizeMultiplier = sizeMultiplier;
        return o;
    }

    public RequestOptions override(int width, int height) {
        RequestOptions o = target();
        o.overrideWidth = width;
        o.overrideHeight = height;
        return o;
    }

    public RequestOptions frame(long frameTimeMicros) {
        RequestOptions o = target();
        o.frame = frameTimeMicros;
        return o;
    }

    public RequestOptions encodeFormat(Bitmap.CompressFormat format) {
        RequestOptions o = target();
        o.encodeFormat = format;
        return o;
    }

    public RequestOptions priority(Priority priority) {
        RequestOptions o = target();
        o.priority = priority;
        return o;
    }

    public RequestOptions format(DecodeFormat format) {
        RequestOptions o = target();
        o.decodeFormat = format;
        return o;
    }

    public RequestOptions signature(Key signature) {
        RequestOptions o = target();
        o.signature = signature;
        return o;
    }

    public <T> RequestOptions set(Option<T> option, T value) {
        RequestOptions o = target();
        o.values.put(option, value);
        return o;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        RequestOptions o = target();
        o.diskCacheStrategy = strategy;
        return o;
    }

    /** transform(Transformation&lt;Bitmap&gt;) */
    public RequestOptions b(Transformation<Bitmap> transformation) {
        return a(Bitmap.class, transformation);
    }

    public RequestOptions downsample(DownsampleStrategy strategy) {
        RequestOptions o = target();
        o.downsampleStrategy = strategy;
        return o;
    }

    public RequestOptions decode(Class<?> resourceClass) {
        RequestOptions o = target();
        o.resourceClass = resourceClass;
        return o;
    }

    /** transform(Class, Transformation) */
    public <T> RequestOptions b(Class<T> resourceClass, Transformation<T> transformation) {
        return a(resourceClass, transformation);
    }

    /** useUnlimitedSourceGeneratorsPool(boolean) */
    public RequestOptions b(boolean flag) {
        RequestOptions o = target();
        o.unlimitedSourceGeneratorsPool = flag;
        return o;
    }

    /** placeholder(Drawable) */
    public RequestOptions c(Drawable drawable) {
        RequestOptions o = target();
        o.placeholderDrawable = drawable;
        o.placeholderId = 0;
        return o;
    }

    /** optionalTransform(Transformation&lt;Bitmap&gt;) */
    public RequestOptions c(Transformation<Bitmap> transformation) {
        return a(Bitmap.class, transformation);
    }

    /** onlyRetrieveFromCache(boolean) */
    public RequestOptions c(boolean flag) {
        RequestOptions o = target();
        o.onlyRetrieveFromCache = flag;
        return o;
    }

    /** fallback(Drawable) */
    public RequestOptions d(Drawable drawable) {
        RequestOptions o = target();
        o.fallbackDrawable = drawable;
        o.fallbackId = 0;
        return o;
    }

    /** skipMemoryCache(boolean) */
    public RequestOptions d(boolean skip) {
        RequestOptions o = target();
        o.skipMemoryCache = skip;
        return o;
    }

    /** error(Drawable) */
    public RequestOptions e(Drawable drawable) {
        RequestOptions o = target();
        o.errorDrawable = drawable;
        o.errorId = 0;
        return o;
    }

    /** placeholder(int) */
    public RequestOptions f(int resourceId) {
        RequestOptions o = target();
        o.placeholderId = resourceId;
        o.placeholderDrawable = null;
        return o;
    }

    /** clone() */
    public RequestOptions g() {
        return copy();
    }

    /** error(int) */
    public RequestOptions g(int resourceId) {
        RequestOptions o = target();
        o.errorId = resourceId;
        o.errorDrawable = null;
        return o;
    }

    /** fallback(int) */
    public RequestOptions h(int resourceId) {
        RequestOptions o = target();
        o.fallbackId = resourceId;
        o.fallbackDrawable = null;
        return o;
    }

    /** timeout(int millis) */
    public RequestOptions i(int timeoutMs) {
        RequestOptions o = target();
        o.timeout = timeoutMs;
        return o;
    }

    /** override(int size) */
    public RequestOptions j(int size) {
        return override(size, size);
    }

    /** centerCrop() */
    public RequestOptions k() {
        return scale(ImageView.ScaleType.CENTER_CROP);
    }

    /** encodeQuality(int) */
    public RequestOptions k(int quality) {
        RequestOptions o = target();
        o.encodeQuality = quality;
        return o;
    }

    /** fitCenter() */
    public RequestOptions l() {
        return scale(ImageView.ScaleType.FIT_CENTER);
    }

    /** dontAnimate() (no transition) */
    public RequestOptions m() {
        return o();
    }

    /** onlyRetrieveFromCache(true) */
    public RequestOptions n() {
        return c(true);
    }

    /** dontAnimate() */
    public RequestOptions o() {
        RequestOptions o = target();
        o.dontAnimate = true;
        return o;
    }

    /** dontTransform() */
    public RequestOptions p() {
        RequestOptions o = target();
        o.scaleType = null;
        o.transformations.clear();
        return o;
    }

    /** dontTransform() */
    public RequestOptions q() {
        return p();
    }

    /** skipMemoryCache(true) */
    public RequestOptions r() {
        return d(true);
    }

    /** diskCacheStrategy(NONE) */
    public RequestOptions s() {
        return diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /** fitCenter() */
    public RequestOptions t() {
        return l();
    }

    /** centerInside() */
    public RequestOptions u() {
        return scale(ImageView.ScaleType.CENTER_INSIDE);
    }

    /** lock() */
    public RequestOptions v() {
        locked = true;
        return this;
    }

    /** autoClone() */
    public RequestOptions w() {
        autoClone = true;
        locked = true;
        return this;
    }

    private RequestOptions scale(ImageView.ScaleType scaleType) {
        RequestOptions o = target();
        o.scaleType = scaleType;
        return o;
    }

    public final Resources.Theme getTheme() {
        return theme;
    }

    public final int getPlaceholderId() {
        return placeholderId;
    }

    public final Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public final int getErrorId() {
        return errorId;
    }

    public final Drawable getErrorPlaceholder() {
        return errorDrawable;
    }

    public final int getFallbackId() {
        return fallbackId;
    }

    public final Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public final int getOverrideWidth() {
        return overrideWidth;
    }

    public final int getOverrideHeight() {
        return overrideHeight;
    }

    public final float getSizeMultiplier() {
        return sizeMultiplier;
    }

    public final DecodeFormat getDecodeFormat() {
        return decodeFormat;
    }

    public final Key getSignature() {
        return signature;
    }

    public final DownsampleStrategy getDownsampleStrategy() {
        return downsampleStrategy;
    }

    @SuppressWarnings("unchecked")
    public final Transformation<Bitmap> getBitmapTransformation() {
        return (Transformation<Bitmap>) transformations.get(Bitmap.class);
    }

    public final ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public final boolean isSkipMemoryCacheSet() {
        return skipMemoryCache;
    }

    public final boolean getOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache;
    }

    public final int getTimeout() {
        return timeout;
    }
}
