// Stand-in for Glide 4.x (not usable as served): one load into an ImageView, fetched and decoded on Glide's executor, shown on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

final class SingleRequest implements Runnable {
    private final Glide glide;
    private final Context context;
    private final Object model;
    private final RequestOptions options;
    private final float thumbnail;
    private final WeakReference<ImageView> target;
    private final int width;
    private final int height;
    private final String key;
    private volatile boolean cancelled;
    private boolean complete;

    SingleRequest(Glide glide, Context context, Object model, RequestOptions options, float thumbnail, ImageView view) {
        this.glide = glide;
        this.context = context;
        this.model = model;
        this.options = options;
        this.thumbnail = thumbnail;
        this.target = new WeakReference<>(view);
        int w = options.getOverrideWidth();
        int h = options.getOverrideHeight();
        if (w <= 0 || h <= 0) {
            w = view.getWidth();
            h = view.getHeight();
        }
        // When no size is known, the library waits for the view's layout, but this stub takes the
        // screen size at once.
        if (w <= 0 || h <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            w = metrics.widthPixels;
            h = metrics.heightPixels;
        }
        width = Math.max(1, Math.round(w * options.getSizeMultiplier()));
        height = Math.max(1, Math.round(h * options.getSizeMultiplier()));
        key = (model instanceof Integer ? "res:" : "") + model + "@" + width + "x" + height
                + "#" + options.getSignature() + "#" + options.getBitmapTransformation();
    }

    void begin() {
        ImageView view = target.get();
        SingleRequest previous = glide.requests.put(view, this);
        if (previous != null) {
            previous.cancelled = true;
        }
        if (model == null) {
            complete = true;
            Drawable fallback = drawable(options.getFallbackDrawable(), options.getFallbackId());
            view.setImageDrawable(fallback != null ? fallback : errorDrawable());
            return;
        }
        Bitmap cached = options.isSkipMemoryCacheSet() ? null : glide.memoryCache.get(key);
        if (cached != null) {
            deliver(null, cached, true);
            return;
        }
        view.setImageDrawable(placeholder());
        // With no disk cache here, any miss in the memory cache fails, where the library would
        // also try its disk cache.
        if (options.getOnlyRetrieveFromCache()) {
            fail();
            return;
        }
        // Loads run in arrival order on three threads and never read a priority, unlike the
        // library, which orders them by it.
        glide.executor.execute(this);
    }

    void clear() {
        cancelled = true;
        ImageView view = target.get();
        if (view != null) {
            view.setImageDrawable(placeholder());
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            if (model instanceof Integer) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), (Integer) model, theme());
                if (drawable instanceof BitmapDrawable) {
                    post(null, transform(((BitmapDrawable) drawable).getBitmap()), true);
                } else {
                    post(drawable, null, true);
                }
                return;
            }
            byte[] data = fetch(String.valueOf(model));
            if (thumbnail > 0f && thumbnail < 1f && !cancelled) {
                post(null, decode(data, Math.round(width * thumbnail), Math.round(height * thumbnail)), false);
            }
            post(null, transform(decode(data, width, height)), true);
        } catch (Exception e) {
            if (!cancelled) {
                glide.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && !complete) {
                            fail();
                        }
                    }
                });
            }
        }
    }

    private byte[] fetch(String source) throws IOException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            OkHttpClient client = glide.client;
            // A timeout of 0 keeps OkHttp's own defaults, where the library's URL fetcher falls
            // back to 2500 ms.
            if (options.getTimeout() > 0) {
                client = client.newBuilder()
                        .connectTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                        .build();
            }
            try (Response response = client.newCall(new Request.Builder().url(source).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + source);
                }
                return response.body().bytes();
            }
        }
        InputStream in;
        if (source.startsWith("content:") || source.startsWith("android.resource:")) {
            in = context.getContentResolver().openInputStream(Uri.parse(source));
        } else {
            in = new FileInputStream(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
        }
        try (BufferedSource buffer = Okio.buffer(Okio.source(in))) {
            return buffer.readByteArray();
        }
    }

    private Bitmap decode(byte[] data, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        if (decodeOptions.outWidth > 0 && decodeOptions.outHeight > 0) {
            decodeOptions.inSampleSize = options.getDownsampleStrategy().getSampleSize(
                    decodeOptions.outWidth, decodeOptions.outHeight, Math.max(1, reqWidth), Math.max(1, reqHeight));
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPreferredConfig = options.getDecodeFormat() == DecodeFormat.PREFER_RGB_565
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + model);
        }
        return bitmap;
    }

    private Bitmap transform(Bitmap bitmap) {
        Transformation<Bitmap> transformation = options.getBitmapTransformation();
        return transformation == null ? bitmap : transformation.transform(context, bitmap, width, height);
    }

    private void post(final Drawable drawable, final Bitmap bitmap, final boolean last) {
        glide.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(drawable, bitmap, last);
            }
        });
    }

    private void deliver(Drawable drawable, Bitmap bitmap, boolean last) {
        ImageView view = target.get();
        if (cancelled || complete || view == null) {
            return;
        }
        if (last) {
            complete = true;
            if (bitmap != null && !options.isSkipMemoryCacheSet()) {
                glide.memoryCache.put(key, bitmap);
            }
        }
        if (options.getScaleType() != null) {
            view.setScaleType(options.getScaleType());
        }
        view.setImageDrawable(drawable != null ? drawable : new BitmapDrawable(context.getResources(), bitmap));
    }

    private void fail() {
        complete = true;
        ImageView view = target.get();
        if (view != null) {
            view.setImageDrawable(errorDrawable());
        }
    }

    private Drawable errorDrawable() {
        Drawable error = drawable(options.getErrorPlaceholder(), options.getErrorId());
        return error != null ? error : placeholder();
    }

    private Drawable placeholder() {
        return drawable(options.getPlaceholderDrawable(), options.getPlaceholderId());
    }

    private Drawable drawable(Drawable drawable, int resourceId) {
        if (drawable != null || resourceId == 0) {
            return drawable;
        }
        return ResourcesCompat.getDrawable(context.getResources(), resourceId, theme());
    }

    private Resources.Theme theme() {
        return options.getTheme() != null ? options.getTheme() : context.getTheme();
    }
}
