// Stand-in for OkGo 2.x (not served): the members this app calls, under the names it calls them,
// handing HTTP on to okhttp3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.e.d;
import com.lzy.okgo.e.h;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkGo {
    private static OkGo instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount;
    private boolean logException;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final Map<String, Cached> cache = new ConcurrentHashMap<>();

    private static final class Cached {
        final byte[] body;
        final MediaType type;
        final long time = System.currentTimeMillis();

        Cached(byte[] body, MediaType type) {
            this.body = body;
            this.type = type;
        }
    }

    /** init(Application): starts from fresh settings and an empty cache. */
    public static synchronized void a(Application app) {
        instance = new OkGo();
    }

    /** getInstance() */
    public static synchronized OkGo a() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    /** get(url) */
    public static d a(String url) {
        return new d(url);
    }

    /** post(url) */
    public static h b(String url) {
        return new h(url);
    }

    public static d get(String url) {
        return a(url);
    }

    public static h post(String url) {
        return b(url);
    }

    /** debug(tag, level, logException): logs each request and reply at the level (none at OFF). */
    public OkGo a(String tag, final Level level, boolean logException) {
        this.logException = logException;
        if (level != Level.OFF) {
            final Logger logger = Logger.getLogger(tag);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    logger.log(level, "--> " + request.method() + " " + request.url() + " " + request.headers());
                    Response response = chain.proceed(request);
                    logger.log(level, "<-- " + response.code() + " " + request.url());
                    return response;
                }
            });
        }
        client = null;
        return this;
    }

    /** setConnectTimeout(ms) */
    public OkGo c(long ms) {
        builder.connectTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setReadTimeOut(ms) */
    public OkGo a(long ms) {
        builder.readTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setWriteTimeOut(ms) */
    public OkGo b(long ms) {
        builder.writeTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setCacheMode: the mode of requests that set none. */
    public OkGo a(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** setCacheTime(ms): how long a cached reply is used; -1 never expires. */
    public OkGo d(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** setRetryCount: how often a request that failed on the network is sent again. */
    public OkGo a(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** addCommonHeaders: sent with every request (a request's own header of the same name wins). */
    public OkGo a(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    private synchronized OkHttpClient client() {
        if (client == null) client = builder.build();
        return client;
    }

    /** Runs a request built by com.lzy.okgo.e.b: cache lookup, enqueue with retries, conversion, delivery. */
    public <T> void send(Request request, CacheMode mode, final AbsCallback<T> callback) {
        Request.Builder withHeaders = request.newBuilder();
        for (Map.Entry<String, String> header : commonHeaders.headersMap.entrySet()) {
            if (request.header(header.getKey()) == null) withHeaders.header(header.getKey(), header.getValue());
        }
        request = withHeaders.build();
        final String cacheKey = (mode != null ? mode : cacheMode) == CacheMode.IF_NONE_CACHE_REQUEST ? request.url().toString() : null;
        Call call = client().newCall(request);
        Cached cached = cacheKey != null ? cache.get(cacheKey) : null;
        if (cached != null && (cacheTime < 0 || System.currentTimeMillis() - cached.time <= cacheTime)) {
            deliver(callback, call, new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(cached.type, cached.body)).build(), null);
            return;
        }
        call.enqueue(new Callback() {
            private int retries = retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries-- > 0 && !call.isCanceled()) {
                    call.clone().enqueue(this);
                    return;
                }
                if (logException) e.printStackTrace();
                callback.dispatchError(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliver(callback, call, response, cacheKey);
            }
        });
    }

    private <T> void deliver(AbsCallback<T> callback, Call call, Response response, String cacheKey) {
        try {
            if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code() + " " + response.request().url());
            ResponseBody body = response.body();
            byte[] bytes = body.bytes();
            Response buffered = response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
            T t = callback.convertSuccess(buffered);
            if (cacheKey != null) cache.put(cacheKey, new Cached(bytes, body.contentType()));
            callback.dispatchSuccess(t, call, buffered);
        } catch (Exception e) {
            if (logException) e.printStackTrace();
            callback.dispatchError(call, response, e);
        } finally {
            response.close();
        }
    }
}
