// Stand-in for Glide 4.x (not usable as served: the app's AppRequestOptions overrides options under names no real Glide has): entry points, a small loading executor, okhttp3 for URLs, a memory cache.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;

public class Glide {
    private static final String DEFAULT_DISK_CACHE_DIR = "image_manager_disk_cache";
    private static volatile Glide glide;

    final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "glide-load");
            thread.setDaemon(true);
            return thread;
        }
    });
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final OkHttpClient client = new OkHttpClient();
    final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    final Map<ImageView, SingleRequest> requests = new WeakHashMap<>();
    private final GeneratedAppGlideModule module;

    Glide() {
        GeneratedAppGlideModule found = null;
        try {
            found = (GeneratedAppGlideModule) Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // no app module: plain RequestManagers
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        module = found;
    }

    public static File getPhotoCacheDir(Context context) {
        return getPhotoCacheDir(context, DEFAULT_DISK_CACHE_DIR);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File result = new File(cacheDir, cacheName);
        return result.mkdirs() || result.isDirectory() ? result : null;
    }

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    glide = new Glide();
                }
            }
        }
        return glide;
    }

    public static synchronized void init(Glide instance) {
        if (glide != null) {
            tearDown();
        }
        glide = instance;
    }

    public static synchronized void tearDown() {
        if (glide != null) {
            glide.executor.shutdownNow();
            glide = null;
        }
    }

    /**
     * Every call builds a new RequestManager that follows no lifecycle, whereas the library
     * returns one kept per Activity or Fragment, which pauses and clears its loads with it.
     */
    public static RequestManager with(Context context) {
        return get(context).requestManager(context);
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    /**
     * A Fragment with no Activity passes a null Context along without an error here, where the
     * library throws.
     */
    public static RequestManager with(android.app.Fragment fragment) {
        return with((Context) fragment.getActivity());
    }

    public static RequestManager with(android.support.v4.app.Fragment fragment) {
        return with(fragment.getContext());
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    private RequestManager requestManager(Context context) {
        return module != null ? module.createRequestManager(this, context) : new RequestManager(this, context);
    }
}
