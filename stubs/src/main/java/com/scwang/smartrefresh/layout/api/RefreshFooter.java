// Stand-in for SmartRefreshLayout 1.0.x (not served): the load-more footer (RefreshFooter).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    View getView();

    void onStateChanged(RefreshState state);
}
