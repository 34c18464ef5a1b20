// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served): no local proxy;
// getProxyUrl(url) hands back the original URL, which plays directly (the backend serves Range requests), so nothing is cached.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    /** The URL to play the video at. */
    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** Largest total size of the cache, in bytes. */
        public Builder maxCacheSize(long maxSize) {
            // The size passed in is ignored here, unlike the library, where it bounds the cache.
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
