// Stand-in for OkGo 2.x (not served): BaseRequest under its obfuscated name com.lzy.okgo.e.b. Each
// setter exists under its real and its obfuscated name and returns the concrete request type.
package com.lzy.okgo.e;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Map;

import okhttp3.Request;

public abstract class b<R extends b<R>> {
    private final String url;
    private Object tag;
    /** null: the global mode set on OkGo. */
    private CacheMode cacheMode;
    private final HttpHeaders headers = new HttpHeaders();

    b(String url) {
        this.url = url;
    }

    abstract Request.Builder method(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** tag(Object) */
    public R a(Object tag) {
        this.tag = tag;
        return self();
    }

    public R tag(Object tag) {
        return a(tag);
    }

    /** cacheMode(CacheMode) */
    public R a(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        return a(cacheMode);
    }

    /** headers(String, String) */
    public R a(String key, String value) {
        headers.put(key, value);
        return self();
    }

    public R headers(String key, String value) {
        return a(key, value);
    }

    /** execute(callback): sends the request on okhttp's dispatcher; the callback hears back on the main thread. */
    public <T> void b(AbsCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        callback.dispatchBefore(this);
        OkGo.a().send(method(builder).build(), cacheMode, callback);
    }

    public <T> void execute(AbsCallback<T> callback) {
        b(callback);
    }
}
