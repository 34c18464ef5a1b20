// Stand-in for OkGo 2.x (not served): StringCallback under its obfuscated name com.lzy.okgo.b.e.
package com.lzy.okgo.b;

import com.lzy.okgo.callback.StringCallback;

public abstract class e extends StringCallback {
}
