// Replacement for the Qiniu Android SDK (not usable here): puts a file as raw bytes to the backend replacement's
// POST <base>/upload?key=&token= (base: System property qiniu.upload, else nijigen.api) and reports on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class UploadManager {
    private final Configuration config;
    private final OkHttpClient client;

    public UploadManager() {
        this(new Configuration.Builder().build());
    }

    public UploadManager(Configuration config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(final File file, final String key, final String token, final UpCompletionHandler handler, UploadOptions options) {
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject[] response = new JSONObject[1];
                final ResponseInfo info = upload(file, key, token, opts, response);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, response[0]);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private ResponseInfo upload(final File file, final String key, String token, final UploadOptions opts, JSONObject[] response) {
        if (!file.isFile() || !file.canRead()) {
            return new ResponseInfo(ResponseInfo.INVALID_FILE, "cannot read file " + file);
        }
        if (cancelled(opts)) {
            return new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
        }
        String base = System.getProperty("qiniu.upload", System.getProperty("nijigen.api", "http://127.0.0.1:8088"));
        HttpUrl.Builder url = HttpUrl.parse(base + "/upload").newBuilder();
        if (key != null) {
            url.addQueryParameter("key", key);
        }
        url.addQueryParameter("token", token);
        final long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(opts.mimeType != null ? opts.mimeType : "application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Here chunkSize only sets the read buffer size and how often progress is
                // reported; the whole file still goes out in one request body.
                byte[] chunk = new byte[Math.max(1, config.chunkSize)];
                long sent = 0;
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = readChunk(in, chunk)) > 0) {
                        if (cancelled(opts)) {
                            throw new IOException("cancelled by user");
                        }
                        sink.write(chunk, 0, n);
                        sent += n;
                        progress(opts, key, (double) sent / total);
                    }
                } finally {
                    in.close();
                }
            }
        };
        Response res = null;
        try {
            res = client.newCall(new Request.Builder().url(url.build()).post(body).build()).execute();
            String text = res.body() != null ? res.body().string() : "";
            if (res.code() != 200) {
                return new ResponseInfo(res.code(), text.isEmpty() ? res.message() : text);
            }
            response[0] = new JSONObject(text);
            return new ResponseInfo(200, null);
        } catch (IOException e) {
            if (cancelled(opts)) {
                return new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
            }
            return new ResponseInfo(ResponseInfo.NETWORK_ERROR, e.toString());
        } catch (JSONException e) {
            return new ResponseInfo(res.code(), "bad response: " + e.getMessage());
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    private static int readChunk(InputStream in, byte[] chunk) throws IOException {
        int filled = 0;
        int n;
        while (filled < chunk.length && (n = in.read(chunk, filled, chunk.length - filled)) != -1) {
            filled += n;
        }
        return filled;
    }

    private static boolean cancelled(UploadOptions opts) {
        return opts.cancellationSignal != null && opts.cancellationSignal.isCancelled();
    }

    private static void progress(UploadOptions opts, final String key, final double percent) {
        final UpProgressHandler handler = opts.progressHandler;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.progress(key, percent);
                }
            });
        }
    }
}
