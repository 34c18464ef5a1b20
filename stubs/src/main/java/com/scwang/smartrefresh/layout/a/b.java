// Stand-in for SmartRefreshLayout 1.0.x (not served): the default header creator (DefaultRefreshHeaderCreater).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface b {
    e a(Context context, h layout);
}
