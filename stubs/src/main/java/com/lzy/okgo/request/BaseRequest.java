// Stand-in for OkGo 2.x (not served): BaseRequest. Each setter returns the concrete request type.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Map;

import okhttp3.Request;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String url;
    private Object tag;
    /** null: the global mode set on OkGo. */
    private CacheMode cacheMode;
    private final HttpHeaders headers = new HttpHeaders();

    BaseRequest(String url) {
        this.url = url;
    }

    abstract Request.Builder method(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return self();
    }

    /** Sends the request on okhttp's dispatcher; the callback hears back on the main thread. */
    public <T> void execute(AbsCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        callback.dispatchBefore(this);
        OkGo.getInstance().send(method(builder).build(), cacheMode, callback);
    }
}
