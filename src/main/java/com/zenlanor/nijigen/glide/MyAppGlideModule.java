package com.zenlanor.nijigen.glide;

import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule
 */
public final class MyAppGlideModule extends AppGlideModule {
}
