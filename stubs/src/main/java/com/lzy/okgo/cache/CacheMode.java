// Stand-in for OkGo 2.x (not served): the cache modes this app sets.
package com.lzy.okgo.cache;

/**
 * OkGo 2.x also has DEFAULT, REQUEST_FAILED_READ_CACHE and FIRST_CACHE_THEN_REQUEST, which this
 * stub lacks.
 */
public enum CacheMode {
    /** Always ask the server; nothing is read from or written to the cache. */
    NO_CACHE,
    /** Answer from the cache when it holds an unexpired reply for the URL; otherwise ask the server and keep the reply. */
    IF_NONE_CACHE_REQUEST
}
