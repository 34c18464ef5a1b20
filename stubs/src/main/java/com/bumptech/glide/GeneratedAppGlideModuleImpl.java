// Stand-in for the glue Glide's annotation processor generates from the app's AppGlideModule (glide/MyAppGlideModule): Glide finds it by name and makes the app's ImageLoader2.
package com.bumptech.glide;

import android.content.Context;

import com.zenlanor.nijigen.glide.ImageLoader2;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    RequestManager createRequestManager(Glide glide, Context context) {
        return new ImageLoader2(glide, context);
    }
}
