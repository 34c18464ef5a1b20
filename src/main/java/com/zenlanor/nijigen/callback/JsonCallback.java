/*
 * Turns an OkGo HTTP response into the type named by the concrete subclass, which it finds by
 * reflection on that subclass's generic superclass. Envelope failures become exceptions so that
 * OkGo routes them to onError, and onError only logs them.
 */
package com.zenlanor.nijigen.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.zenlanor.nijigen.tools.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses the reply with Gson into the type argument of the anonymous subclass (always
 * LzyResponse&lt;X&gt;). A reply whose code is not 1, an empty reply or one that does not parse goes
 * to onError instead of onSuccess.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private static final Gson GSON = new Gson();

    @Override
    public T convertSuccess(Response response) throws Exception {
        // This works only when getClass() directly extends a parameterized JsonCallback or
        // ResponseCallback. For example, new ResponseCallback<LzyResponse<UserInfo>>(ctx){...}
        // yields LzyResponse<UserInfo>.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // body().string() consumes the body, so it cannot be read a second time afterwards.
        T t = GSON.fromJson(response.body().string(), type);
        if (t == null) {
            throw new IllegalStateException("empty reply");
        }
        if (t instanceof LzyResponse && ((LzyResponse<?>) t).code != 1) {
            throw new IllegalStateException(((LzyResponse<?>) t).msg);
        }
        return t;
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        // The request URL is prefixed only when a call exists; the exception text follows.
        Logger.log("JsonCallback", (call != null ? call.request().url() + ": " : "") + e);
    }
}
