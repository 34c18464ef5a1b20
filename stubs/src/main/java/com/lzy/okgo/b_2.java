// Stand-in for OkGo 2.x (not served): a second obfuscated holder of the post(url) factory.
package com.lzy.okgo;

import com.lzy.okgo.e.h;

public class b_2 {
    /** post(url) */
    public static h b(String url) {
        return OkGo.b(url);
    }
}
