/*
 * Generic envelope whose data field takes the type given as the caller's JsonCallback type
 * argument.
 */
package com.zenlanor.nijigen.callback;

import java.io.Serializable;

/**
 * The envelope of every JSON reply: {"code": 1, "msg": "...", "data": ...}. code 1 is success.
 */
public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    public int code;
    public String msg;
    /**
     * Set only when the reply has data; Gson leaves it null otherwise.
     */
    public T data;
}
