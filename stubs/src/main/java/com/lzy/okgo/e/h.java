// Stand-in for OkGo 2.x (not served): PostRequest under its obfuscated name com.lzy.okgo.e.h. The
// body is the JSON given to upJson, else an empty form.
package com.lzy.okgo.e;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class h extends b<h> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private String json;

    public h(String url) {
        super(url);
    }

    /** upJson(JSONObject) */
    public h a(JSONObject jsonObject) {
        json = jsonObject.toString();
        return this;
    }

    public h upJson(JSONObject jsonObject) {
        return a(jsonObject);
    }

    @Override
    Request.Builder method(Request.Builder builder) {
        return builder.post(json != null ? RequestBody.create(JSON, json) : new FormBody.Builder().build());
    }
}
