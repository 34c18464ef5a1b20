/*
 * Keeps the requesting Context for subclasses to use in their success and error handling, while
 * parsing and logging stay in JsonCallback.
 */
package com.zenlanor.nijigen.callback;

import android.content.Context;

/**
 * A JsonCallback tied to the screen that made the request. Callers show their own messages on
 * error, so nothing more is shown here.
 */
public abstract class ResponseCallback<T> extends JsonCallback<T> {
    protected final Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }
}
