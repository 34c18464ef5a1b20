// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served; obfuscated names as the app calls them): no local proxy;
// a(url) hands back the original URL, which plays directly (the backend serves Range requests), so nothing is cached.
package com.danikula.videocache;

import android.content.Context;

public class h {
    /** The URL to play the video at. */
    public String a(String url) {
        return url;
    }

    /** Builder. */
    public static class a_2 {
        public a_2(Context context) {
        }

        /** Largest total size of the cache, in bytes. */
        public a_2 a(long maxSize) {
            return this;
        }

        public h a() {
            return new h();
        }
    }
}
