// Stand-in for SmartRefreshLayout 1.0.x (not served): the refresh layout interface (RefreshLayout) under the obfuscated names the app calls.
package com.scwang.smartrefresh.layout.a;

public interface h {
    /** setHeaderHeight(dp) */
    h j(float heightDp);

    /** setFooterHeight(dp) */
    h k(float heightDp);

    /** setEnableLoadmore(boolean) */
    h s(boolean enabled);

    /** setEnableRefresh(boolean) */
    h w(boolean enabled);

    /** setOnRefreshListener */
    h b(com.scwang.smartrefresh.layout.c.d listener);

    /** setOnLoadmoreListener */
    h b(com.scwang.smartrefresh.layout.c.b listener);

    /** finishLoadmore() */
    h A();

    /** finishRefresh() */
    h B();

    /** isRefreshing() */
    boolean p();

    /** isLoading() */
    boolean q();
}
