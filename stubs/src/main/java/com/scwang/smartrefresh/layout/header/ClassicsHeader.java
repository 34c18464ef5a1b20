// Stand-in for SmartRefreshLayout 1.0.x (not served): the classic header, a line of text telling the pull's state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Text only, unlike the library's header, which also shows an arrow, a progress image and the last
 * update time.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF666666);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        onStateChanged(RefreshState.None);
    }

    /** setSpinnerStyle(SpinnerStyle) */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        // The style is ignored here, while the library's header keeps it.
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshState state) {
        if (state == RefreshState.ReleaseToRefresh) {
            setText("释放立即刷新");
        } else if (state == RefreshState.Refreshing) {
            setText("正在刷新...");
        } else {
            setText("下拉可以刷新");
        }
    }
}
