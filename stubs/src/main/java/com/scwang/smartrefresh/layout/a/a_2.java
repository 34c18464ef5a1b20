// Stand-in for SmartRefreshLayout 1.0.x (not served): the default footer creator (DefaultRefreshFooterCreater).
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

public interface a_2 {
    d a(Context context, h layout);
}
