// Stand-in for Glide 4.x (not usable as served): the base of the app's MyAppGlideModule.
package com.bumptech.glide.module;

/**
 * Empty here, while the library's version has applyOptions and isManifestParsingEnabled.
 */
public abstract class AppGlideModule {
}
