// Stand-in for SmartRefreshLayout 1.0.x (not served): a FrameLayout around one content view; a pull down at its top refreshes, a pull up at its bottom loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater defaultHeaderCreator;
    private static DefaultRefreshFooterCreater defaultFooterCreator;

    private final int touchSlop;
    private int headerHeight;
    private int footerHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private final RefreshHeader header;
    private final RefreshFooter footer;
    private RefreshState state = RefreshState.None;
    private float downY;
    private int dragDirection;

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creator) {
        defaultHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creator) {
        defaultFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(100);
        footerHeight = dp(60);
        // Unlike the library, this stub always takes the header and footer from the creators or
        // the classic defaults. A RefreshHeader or RefreshFooter placed as a child in XML is not
        // picked up, and content() would treat it as the content view.
        header = defaultHeaderCreator != null ? defaultHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = defaultFooterCreator != null ? defaultFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView());
        addView(footer.getView());
    }

    @Override
    public RefreshLayout setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enabled) {
        enableLoadmore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (state == RefreshState.Loading) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            reset();
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        header.getView().measure(width, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.getView().measure(width, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        header.getView().layout(0, -headerHeight, width, 0);
        footer.getView().layout(0, height, width, height + footerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (action == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            startDrag(ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0) {
                    startDrag(dy);
                }
                if (dragDirection != 0) {
                    drag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    release();
                }
                dragDirection = 0;
                break;
        }
        return true;
    }

    private void startDrag(float dy) {
        if (state != RefreshState.None || Math.abs(dy) < touchSlop) {
            return;
        }
        View content = content();
        if (dy > 0 && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
            dragDirection = 1;
        } else if (dy < 0 && enableLoadmore && (content == null || !content.canScrollVertically(1))) {
            dragDirection = -1;
        }
    }

    private void drag(float dy) {
        int offset = (int) (dy / 2);
        if (dragDirection > 0) {
            offset = Math.max(0, offset);
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            offset = Math.min(0, offset);
            setState(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
        moveSpinner(offset);
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            moveSpinner(headerHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            moveSpinner(-footerHeight);
            if (loadmoreListener != null) {
                loadmoreListener.onLoadmore(this);
            }
        } else {
            reset();
        }
    }

    private void reset() {
        setState(RefreshState.None);
        moveSpinner(0);
    }

    private void setState(RefreshState newState) {
        state = newState;
        header.onStateChanged(newState);
        footer.onStateChanged(newState);
    }

    /**
     * Children jump straight to the offset with no animation, unlike the library, which animates
     * the spinner into refreshing or loading and back to rest.
     */
    private void moveSpinner(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header.getView() && child != footer.getView()) {
                return child;
            }
        }
        return null;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
