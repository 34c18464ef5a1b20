/*
 * Extends Glide's RequestOptions so that chained option calls keep the AppRequestOptions type.
 * Each override forwards to a final helper with a descriptive name, and that helper calls one
 * super method, so every override and helper pair leads to a single superclass call. Static
 * with... factories start a new instance and apply one helper. Six no-argument factories instead
 * build an instance on first use, end it with lockOptionsCopy, keep it in a static field and
 * return that same object afterwards. Code that keeps chaining should call the helpers, because
 * the overrides return the plain RequestOptions type.
 */
package com.zenlanor.nijigen.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Null until centerCrop() first runs; after that it is the single instance that method returns
     * on every call.
     */
    private static AppRequestOptions centerCropOptions;
    /**
     * Null until onlyRetrieveFromCache() first runs; that method is the only one that reads or
     * writes this field.
     */
    private static AppRequestOptions fitCenterOptions;
    /**
     * Null until noTransition() first runs; after that it is returned by that method on every
     * call.
     */
    private static AppRequestOptions noTransitionOptions;
    /**
     * Null until dontTransform() first runs; after that it is returned by that method on every
     * call.
     */
    private static AppRequestOptions dontTransformOptions;
    /**
     * Null until dontAnimate() first runs; after that it is shared by all of that method's
     * callers.
     */
    private static AppRequestOptions dontAnimateOptions;
    /**
     * Null until onlyFitCenter() first runs; that method is the only one that reads or writes this
     * field.
     */
    private static AppRequestOptions onlyRetrieveFromCacheOptions;

    @Override
    @CheckResult
    public RequestOptions theme(Resources.Theme theme) {
        // Each helper calls the super method directly. If themeOption called this.theme instead,
        // the call would come back to this override and recurse until the stack overflows, and the
        // same holds for every pair below.
        return themeOption(theme);
    }

    @Override
    @CheckResult
    public RequestOptions apply(RequestOptions other) {
        return applyOptions(other);
    }

    @Override
    @CheckResult
    public RequestOptions a(Class resourceClass, Transformation transformation) {
        return transformForClass(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public RequestOptions transforms(Transformation[] transformations) {
        // The raw array reaches the Bitmap varargs helper as it is, so a Transformation for
        // another resource type is not rejected at this point.
        return transformOptions(transformations);
    }

    @Override
    @CheckResult
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return sizeMultiplierOption(sizeMultiplier);
    }

    @Override
    @CheckResult
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    public RequestOptions frame(long targetFrameMs) {
        return frameDurationOption(targetFrameMs);
    }

    @Override
    @CheckResult
    public RequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return compressFormatOption(format);
    }

    @Override
    @CheckResult
    public RequestOptions priority(Priority priority) {
        return priorityOption(priority);
    }

    @Override
    @CheckResult
    public RequestOptions format(DecodeFormat format) {
        return decodeFormatOption(format);
    }

    @Override
    @CheckResult
    public RequestOptions signature(Key key) {
        // The key passes through the helper named transformation, which hands it to
        // super.signature; no Transformation object is involved.
        return transformation(key);
    }

    @Override
    @CheckResult
    public RequestOptions set(Option option, Object value) {
        return optionWithValue(option, value);
    }

    @Override
    @CheckResult
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return diskCacheStrategyOption(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions b(Transformation transformation) {
        // This overload and c(Transformation) take the same argument type but reach different
        // super methods. b goes through transformOption to super.b, and c goes through
        // bitmapTransformOption to super.c.
        return transformOption(transformation);
    }

    @Override
    @CheckResult
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return downsampleOption(strategy);
    }

    @Override
    @CheckResult
    public RequestOptions decode(Class resourceClass) {
        return resourceClassOption(resourceClass);
    }

    @Override
    @CheckResult
    public RequestOptions b(Class resourceClass, Transformation transformation) {
        // Takes the same pair of arguments as a(Class, Transformation), but this overload reaches
        // super.b while that one reaches super.a.
        return transformForClassOption(resourceClass, transformation);
    }

    @Override
    @CheckResult
    public RequestOptions b(boolean flag) {
        // b(boolean) reaches super.b and c(boolean) reaches super.c; only the helper names
        // flagOption and extraFlagOption tell them apart.
        return flagOption(flag);
    }

    @Override
    @CheckResult
    public RequestOptions c(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions c(Transformation transformation) {
        return bitmapTransformOption(transformation);
    }

    @Override
    @CheckResult
    public RequestOptions c(boolean flag) {
        return extraFlagOption(flag);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // clone() and g() share cloneOptions, which calls super.g(). The throws clause comes from
        // Object.clone; cloneOptions itself declares no checked exception.
        return cloneOptions();
    }

    @Override
    @CheckResult
    public RequestOptions d(Drawable drawable) {
        return fallbackDrawable(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions d(boolean retainInCache) {
        // The argument goes to super.d(boolean) unchanged through retainInCache.
        // withSkipMemoryCache uses the same path.
        return retainInCache(retainInCache);
    }

    @Override
    @CheckResult
    public RequestOptions e(Drawable drawable) {
        return errorDrawable(drawable);
    }

    @Override
    @CheckResult
    public RequestOptions f(int resourceId) {
        return placeholderResource(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions g() {
        // Takes the same path as clone(), but it is typed as RequestOptions, so callers need no
        // cast from Object.
        return cloneOptions();
    }

    @Override
    @CheckResult
    public RequestOptions g(int resourceId) {
        return errorResource(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions h(int resourceId) {
        return fallbackResource(resourceId);
    }

    @Override
    @CheckResult
    public RequestOptions i(int timeout) {
        // No range check is made here, so a zero or negative timeout reaches super.i as given.
        return timeoutMillis(timeout);
    }

    @Override
    @CheckResult
    public RequestOptions j(int fallbackResourceId) {
        // j(int) and k(int) both take a fallback id but reach different super methods.
        // withFallbackResource uses j and withFallbackId uses k.
        return fallbackResourceId(fallbackResourceId);
    }

    @Override
    @CheckResult
    public RequestOptions k() {
        // k() and k(int) are separate overloads; this no-argument one reaches super.k() through
        // centerCropOption.
        return centerCropOption();
    }

    @Override
    @CheckResult
    public RequestOptions k(int fallbackId) {
        return fallbackIdOption(fallbackId);
    }

    @Override
    @CheckResult
    public RequestOptions l() {
        return fitCenterOption();
    }

    @Override
    @CheckResult
    public RequestOptions m() {
        return noTransitionOption();
    }

    @Override
    @CheckResult
    public RequestOptions n() {
        return onlyRetrieveOption();
    }

    @Override
    @CheckResult
    public RequestOptions o() {
        return dontAnimateOption();
    }

    @Override
    @CheckResult
    public RequestOptions p() {
        return dontTransformOption();
    }

    @Override
    @CheckResult
    public RequestOptions q() {
        // p() reaches super.p() and q() reaches super.q(). dontTransform() builds its cached
        // instance from q, not p.
        return dontTransformOptionCopy();
    }

    @Override
    @CheckResult
    public RequestOptions r() {
        return skipMemoryOption();
    }

    @Override
    @CheckResult
    public RequestOptions s() {
        return diskStrategyOption();
    }

    @Override
    @CheckResult
    public RequestOptions t() {
        return onlyFitCenterOption();
    }

    @Override
    @CheckResult
    public RequestOptions u() {
        return centerInsideOption();
    }

    @Override
    public RequestOptions v() {
        // v() and w(), and their helpers lockOptions and lockOptionsCopy, carry no @CheckResult,
        // so calling them without using the result is not flagged.
        return lockOptions();
    }

    @Override
    public RequestOptions w() {
        return lockOptionsCopy();
    }

    @CheckResult
    public static AppRequestOptions withSizeMultiplier(float sizeMultiplier) {
        // Each with... factory makes a new instance on every call, so its result is never one of
        // the shared cached objects.
        return new AppRequestOptions().sizeMultiplierOption(sizeMultiplier);
    }

    @CheckResult
    public static AppRequestOptions withDiskCacheStrategy(
            DiskCacheStrategy diskCacheStrategy) {
        return new AppRequestOptions().diskCacheStrategyOption(diskCacheStrategy);
    }

    @CheckResult
    public static AppRequestOptions withPriority(Priority priority) {
        return new AppRequestOptions().priorityOption(priority);
    }

    @CheckResult
    public static AppRequestOptions withPlaceholder(Drawable drawable) {
        return new AppRequestOptions().placeholderDrawable(drawable);
    }

    @CheckResult
    public static AppRequestOptions withPlaceholderId(int resourceId) {
        return new AppRequestOptions().placeholderResource(resourceId);
    }

    @CheckResult
    public static AppRequestOptions withError(Drawable drawable) {
        return new AppRequestOptions().errorDrawable(drawable);
    }

    @CheckResult
    public static AppRequestOptions withErrorId(int resourceId) {
        // The id goes to errorResource, which forwards it to super.g.
        return new AppRequestOptions().errorResource(resourceId);
    }

    @CheckResult
    public static AppRequestOptions withSkipMemoryCache(boolean skipMemoryCache) {
        // skipMemoryCache goes to retainInCache and then to super.d(boolean) without inversion, so
        // true here is passed on as true.
        return new AppRequestOptions().retainInCache(skipMemoryCache);
    }

    @CheckResult
    public static AppRequestOptions withOverrideSize(int overrideWidth, int overrideHeight) {
        // Neither width nor height is checked here; both reach super.override as given.
        return new AppRequestOptions().overrideSize(overrideWidth, overrideHeight);
    }

    @CheckResult
    public static AppRequestOptions withTimeout(int timeout) {
        return new AppRequestOptions().timeoutMillis(timeout);
    }

    @CheckResult
    public static AppRequestOptions withTransformation(Key key) {
        // The key goes to super.signature through the helper named transformation, as in
        // signature(Key).
        return new AppRequestOptions().transformation(key);
    }

    @CheckResult
    public static AppRequestOptions dontAnimate() {
        // Built lazily: the first call creates an instance, passes it through dontAnimateOption
        // and lockOptionsCopy, and stores it. Every later call returns that same object, so all
        // callers share one instance. The other cached factories below follow this pattern.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new AppRequestOptions()
                    .dontAnimateOption()
                    .lockOptionsCopy();
        }
        return dontAnimateOptions;
    }

    @CheckResult
    public static AppRequestOptions dontTransform() {
        if (dontTransformOptions == null) {
            // The instance is built from dontTransformOptionCopy, that is super.q(), before
            // lockOptionsCopy.
            dontTransformOptions = new AppRequestOptions()
                    .dontTransformOptionCopy()
                    .lockOptionsCopy();
        }
        return dontTransformOptions;
    }

    @CheckResult
    public static AppRequestOptions centerCrop() {
        if (centerCropOptions == null) {
            // The stored instance comes from noTransitionOption, that is super.m(), followed by
            // lockOptionsCopy.
            centerCropOptions = new AppRequestOptions()
                    .noTransitionOption()
                    .lockOptionsCopy();
        }
        return centerCropOptions;
    }

    @CheckResult
    public static AppRequestOptions onlyRetrieveFromCache() {
        if (fitCenterOptions == null) {
            // Built from diskStrategyOption, that is super.s(), and kept in the field
            // fitCenterOptions.
            fitCenterOptions = new AppRequestOptions()
                    .diskStrategyOption()
                    .lockOptionsCopy();
        }
        return fitCenterOptions;
    }

    @CheckResult
    public static AppRequestOptions withBitmapTransform(Transformation<Bitmap> bitmapTransformation) {
        // Goes through transformOption, that is super.b, rather than through bitmapTransformOption
        // and super.c.
        return new AppRequestOptions().transformOption(bitmapTransformation);
    }

    @CheckResult
    public static AppRequestOptions noTransition() {
        if (noTransitionOptions == null) {
            // Built from onlyFitCenterOption, that is super.t(), then passed through
            // lockOptionsCopy.
            noTransitionOptions =
                    new AppRequestOptions()
                            .onlyFitCenterOption()
                            .lockOptionsCopy();
        }
        return noTransitionOptions;
    }

    @CheckResult
    public static <T> AppRequestOptions withOption(Option<T> option, T value) {
        return new AppRequestOptions().optionWithValue(option, value);
    }


    @CheckResult
    public static AppRequestOptions withResourceClass(Class<?> resourceClass) {
        return new AppRequestOptions().resourceClassOption(resourceClass);
    }

    @CheckResult
    public static AppRequestOptions withDecodeFormat(DecodeFormat format) {
        return new AppRequestOptions().decodeFormatOption(format);
    }

    @CheckResult
    public static AppRequestOptions withFrameDuration(long targetFrameMs) {
        return new AppRequestOptions().frameDurationOption(targetFrameMs);
    }


    @CheckResult
    public static AppRequestOptions withDownsampleStrategy(DownsampleStrategy strategy) {
        return new AppRequestOptions().downsampleOption(strategy);
    }

    @CheckResult
    public static AppRequestOptions withFallbackId(int fallbackResource) {
        // Reaches super.k(int) through fallbackIdOption; withFallbackResource reaches super.j(int)
        // instead.
        return new AppRequestOptions().fallbackIdOption(fallbackResource);
    }

    @CheckResult
    public static AppRequestOptions withFallbackResource(int fallbackResource) {
        return new AppRequestOptions().fallbackResourceId(fallbackResource);
    }

    @CheckResult
    public static AppRequestOptions withCompressFormat(Bitmap.CompressFormat format) {
        return new AppRequestOptions().compressFormatOption(format);
    }

    @CheckResult
    public static AppRequestOptions onlyFitCenter() {
        if (onlyRetrieveFromCacheOptions == null) {
            // Built from centerInsideOption, that is super.u(), and kept in the field
            // onlyRetrieveFromCacheOptions.
            onlyRetrieveFromCacheOptions =
                    new AppRequestOptions()
                            .centerInsideOption()
                            .lockOptionsCopy();
        }
        return onlyRetrieveFromCacheOptions;
    }


    @CheckResult
    public final AppRequestOptions sizeMultiplierOption(float sizeMultiplier) {
        // Every helper casts the superclass result to AppRequestOptions. If the superclass returns
        // any other RequestOptions object, the cast throws ClassCastException here, and the same
        // applies to each helper below.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    public final AppRequestOptions flagOption(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @CheckResult
    public final AppRequestOptions extraFlagOption(boolean flag) {
        return (AppRequestOptions) super.c(flag);
    }

    @CheckResult
    public final AppRequestOptions diskCacheStrategyOption(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    public final AppRequestOptions priorityOption(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    public final AppRequestOptions placeholderDrawable(Drawable drawable) {
        return (AppRequestOptions) super.c(drawable);
    }

    @CheckResult
    public final AppRequestOptions placeholderResource(int resourceId) {
        return (AppRequestOptions) super.f(resourceId);
    }

    @CheckResult
    public final AppRequestOptions fallbackDrawable(Drawable drawable) {
        return (AppRequestOptions) super.d(drawable);
    }

    @CheckResult
    public final AppRequestOptions errorResource(int resourceId) {
        return (AppRequestOptions) super.g(resourceId);
    }

    @CheckResult
    public final AppRequestOptions errorDrawable(Drawable drawable) {
        return (AppRequestOptions) super.e(drawable);
    }

    @CheckResult
    public final AppRequestOptions fallbackResource(int resourceId) {
        return (AppRequestOptions) super.h(resourceId);
    }

    @CheckResult
    public final AppRequestOptions themeOption(Resources.Theme theme) {
        return (AppRequestOptions) super.theme(theme);
    }

    @CheckResult
    public final AppRequestOptions retainInCache(boolean retainInCache) {
        return (AppRequestOptions) super.d(retainInCache);
    }

    @CheckResult
    public final AppRequestOptions overrideSize(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @CheckResult
    public final AppRequestOptions timeoutMillis(int timeout) {
        return (AppRequestOptions) super.i(timeout);
    }

    @CheckResult
    public final AppRequestOptions transformation(Key transformation) {
        return (AppRequestOptions) super.signature(transformation);
    }

    @CheckResult
    public final AppRequestOptions cloneOptions() {
        return (AppRequestOptions) super.g();
    }

    @CheckResult
    public final <T> AppRequestOptions optionWithValue(
            Option<T> option, T value) {
        // T ties the value to the option's type when the code is compiled. The raw set(Option,
        // Object) override gives up that check, and withOption keeps it.
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    public final AppRequestOptions resourceClassOption(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    public final AppRequestOptions compressFormatOption(Bitmap.CompressFormat format) {
        return (AppRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    public final AppRequestOptions fallbackResourceId(int fallbackResourceId) {
        return (AppRequestOptions) super.j(fallbackResourceId);
    }

    @CheckResult
    public final AppRequestOptions frameDurationOption(long targetFrameMs) {
        return (AppRequestOptions) super.frame(targetFrameMs);
    }

    @CheckResult
    public final AppRequestOptions decodeFormatOption(DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @CheckResult
    public final AppRequestOptions centerCropOption() {
        return (AppRequestOptions) super.k();
    }

    @CheckResult
    public final AppRequestOptions downsampleOption(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    public final AppRequestOptions fallbackIdOption(int fallbackId) {
        return (AppRequestOptions) super.k(fallbackId);
    }

    @CheckResult
    public final AppRequestOptions fitCenterOption() {
        return (AppRequestOptions) super.l();
    }

    @CheckResult
    public final AppRequestOptions noTransitionOption() {
        return (AppRequestOptions) super.m();
    }

    @CheckResult
    public final AppRequestOptions onlyRetrieveOption() {
        return (AppRequestOptions) super.n();
    }

    @CheckResult
    public final AppRequestOptions dontAnimateOption() {
        return (AppRequestOptions) super.o();
    }

    @CheckResult
    public final AppRequestOptions dontTransformOption() {
        return (AppRequestOptions) super.p();
    }

    @CheckResult
    public final AppRequestOptions dontTransformOptionCopy() {
        return (AppRequestOptions) super.q();
    }

    @CheckResult
    public final AppRequestOptions skipMemoryOption() {
        return (AppRequestOptions) super.r();
    }

    @CheckResult
    public final AppRequestOptions diskStrategyOption() {
        return (AppRequestOptions) super.s();
    }

    @CheckResult
    public final AppRequestOptions transformOption(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    @SafeVarargs
    @CheckResult
    public final AppRequestOptions transformOptions(Transformation<Bitmap>... transformation) {
        // @SafeVarargs is allowed because the method is final; the varargs array itself is handed
        // to super.transforms.
        return (AppRequestOptions) super.transforms(transformation);
    }

    @CheckResult
    public final AppRequestOptions bitmapTransformOption(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.c(transformation);
    }

    @CheckResult
    public final <T> AppRequestOptions transformForClass(
            Class<T> resourceClass, Transformation<T> transformation) {
        return (AppRequestOptions) super.a(resourceClass, transformation);
    }

    @CheckResult
    public final <T> AppRequestOptions transformForClassOption(
            Class<T> resourceClass, Transformation<T> transformation) {
        return (AppRequestOptions) super.b(resourceClass, transformation);
    }

    @CheckResult
    public final AppRequestOptions onlyFitCenterOption() {
        return (AppRequestOptions) super.t();
    }

    @CheckResult
    public final AppRequestOptions centerInsideOption() {
        return (AppRequestOptions) super.u();
    }

    @CheckResult
    public final AppRequestOptions applyOptions(RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    public final AppRequestOptions lockOptions() {
        // lockOptions reaches super.v() and lockOptionsCopy reaches super.w(). Each cached factory
        // above ends with lockOptionsCopy before storing its result.
        return (AppRequestOptions) super.v();
    }

    public final AppRequestOptions lockOptionsCopy() {
        return (AppRequestOptions) super.w();
    }

}
