// Stand-in for OkGo 2.x (not served): GetRequest under its obfuscated name com.lzy.okgo.e.d.
package com.lzy.okgo.e;

import okhttp3.Request;

public class d extends b<d> {
    public d(String url) {
        super(url);
    }

    @Override
    Request.Builder method(Request.Builder builder) {
        return builder.get();
    }
}
