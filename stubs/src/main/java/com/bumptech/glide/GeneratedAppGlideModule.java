// Stand-in for Glide 4.x (not usable as served): the base of the glue generated from an app's AppGlideModule, which names the RequestManager Glide makes.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;

abstract class GeneratedAppGlideModule extends AppGlideModule {
    abstract RequestManager createRequestManager(Glide glide, Context context);
}
