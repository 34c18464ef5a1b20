// Stand-in for OkGo 2.x (not served): the members this app calls, handing HTTP on to okhttp3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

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
    /**
     * Cached replies live only in this map, so they are lost when the process ends or init() runs
     * again. OkGo keeps its cache in a database.
     */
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

    /** Starts from fresh settings and an empty cache. */
    public static synchronized void init(Application app) {
        instance = new OkGo();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request and reply at the level (none at OFF). */
    public OkGo debug(String tag, final Level level, boolean logException) {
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

    public OkGo setConnectTimeout(long ms) {
        builder.connectTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setReadTimeOut(long ms) {
        builder.readTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setWriteTimeOut(long ms) {
        builder.writeTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** The mode of requests that set none. */
    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** How long a cached reply is used, in ms; -1 never expires. */
    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** How often a request that failed on the network is sent again. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Sent with every request (a request's own header of the same name wins). */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    private synchronized OkHttpClient client() {
        if (client == null) client = builder.build();
        return client;
    }

    /** Runs a request built by BaseRequest: cache lookup, enqueue with retries, conversion, delivery. */
    public <T> void send(Request request, CacheMode mode, final AbsCallback<T> callback) {
        Request.Builder withHeaders = request.newBuilder();
        for (Map.Entry<String, String> header : commonHeaders.headersMap.entrySet()) {
            if (request.header(header.getKey()) == null) withHeaders.header(header.getKey(), header.getValue());
        }
        request = withHeaders.build();
        // Only IF_NONE_CACHE_REQUEST reads or fills the cache. Every other mode sends the request
        // uncached, including FIRST_CACHE_THEN_REQUEST and REQUEST_FAILED_READ_CACHE, unlike OkGo,
        // which acts on each mode. The key is the full URL, so the same path with other query
        // values gets its own entry.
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
