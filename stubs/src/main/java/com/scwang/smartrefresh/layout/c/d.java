// Stand-in for SmartRefreshLayout 1.0.x (not served): the refresh listener (OnRefreshListener.onRefresh).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface d {
    void a_(h refreshLayout);
}
