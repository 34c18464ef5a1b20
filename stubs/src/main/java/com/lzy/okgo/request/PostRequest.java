// Stand-in for OkGo 2.x (not served): PostRequest. The body is the JSON given to upJson, else an empty form.
package com.lzy.okgo.request;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(JSONObject jsonObject) {
        json = jsonObject.toString();
        return this;
    }

    @Override
    Request.Builder method(Request.Builder builder) {
        return builder.post(json != null ? RequestBody.create(JSON, json) : new FormBody.Builder().build());
    }
}
