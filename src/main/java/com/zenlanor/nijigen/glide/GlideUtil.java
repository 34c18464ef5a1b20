/*
 * Static shortcuts to Glide for cache folders, the singleton, test-only setup and tear-down, and
 * request managers bound to a context, activity, fragment or view.
 */
package com.zenlanor.nijigen.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideUtil {

    private GlideUtil() {}

    /** @see Glide#getPhotoCacheDir(Context) */
    @Nullable
    public static File getPhotoCacheDir(Context context) {
        // Marked @Nullable, so callers must handle a missing cache folder, and the same applies to
        // getNamedPhotoCacheDir.
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * @see Glide#getPhotoCacheDir(Context, String)
     */
    @Nullable
    public static File getNamedPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * @see Glide#get(Context)
     */
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    /**
     * @see Glide#init(Glide)
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(Glide glide) {
        // For tests only: installs the given instance as Glide's singleton. tearDownGlide is its
        // counterpart.
        Glide.init(glide);
    }

    /**
     * @see Glide#tearDown()
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownGlide() {
        Glide.tearDown();
    }


    public static ImageLoader2 withContext(Context context) {
        // Each with... method casts the manager from Glide.with to ImageLoader2; a manager of any
        // other type makes the cast throw ClassCastException.
        return (ImageLoader2) Glide.with(context);
    }

    public static ImageLoader2 withActivity(Activity activity) {
        return (ImageLoader2) Glide.with(activity);
    }

    public static ImageLoader2 withFragmentActivity(FragmentActivity activity) {
        return (ImageLoader2) Glide.with(activity);
    }

    public static ImageLoader2 withFragment(Fragment fragment) {
        return (ImageLoader2) Glide.with(fragment);
    }

    public static ImageLoader2 withSupportFragment(android.support.v4.app.Fragment fragment) {
        return (ImageLoader2) Glide.with(fragment);
    }

    //例如 fragment.getView()
    //或 ArrayAdapter.getView()的getView方法中可用，
    public static ImageLoader2 withView(View view) {
        // Glide.with(View) ties the loads to the fragment or activity that holds the view.
        return (ImageLoader2) Glide.with(view);
    }

}
