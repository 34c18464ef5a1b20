package com.zenlanor.nijigen.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
