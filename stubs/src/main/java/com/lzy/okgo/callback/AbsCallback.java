// Stand-in for OkGo 2.x (not served): the callback base. Its hooks are called on the main thread.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike the callback in OkGo 2.x, this stub has no upProgress, downloadProgress, onCacheSuccess
 * or onCacheError hooks, so only onBefore, onSuccess, onError and onAfter are ever called.
 */
public abstract class AbsCallback<T> {

    /** Turns a successful reply into the value handed to onSuccess; runs off the main thread. A throw leads to onError. */
    public abstract T convertSuccess(Response response) throws Exception;

    public void onBefore(BaseRequest request) {
    }

    public void onSuccess(T t, Call call, Response response) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    public void onAfter(T t, Exception e) {
    }

    /** Called by the request before it is sent: right away on the main thread, else posted to it. */
    public void dispatchBefore(final BaseRequest request) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                onBefore(request);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public void dispatchSuccess(final T t, final Call call, final Response response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess(t, call, response);
                onAfter(t, null);
            }
        });
    }

    public void dispatchError(final Call call, final Response response, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onError(call, response, e);
                onAfter(null, e);
            }
        });
    }
}
