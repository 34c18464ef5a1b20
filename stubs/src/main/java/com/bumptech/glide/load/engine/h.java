// Stand-in for Glide 4.x (not usable as served): the obfuscated DiskCacheStrategy constant the app passes (h.e).
package com.bumptech.glide.load.engine;

public final class h {
    public static final DiskCacheStrategy e = DiskCacheStrategy.AUTOMATIC;

    private h() {
    }
}
