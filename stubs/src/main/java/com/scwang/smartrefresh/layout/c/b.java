// Stand-in for SmartRefreshLayout 1.0.x (not served): the load-more listener (OnLoadmoreListener.onLoadmore).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface b {
    void a(h refreshLayout);
}
