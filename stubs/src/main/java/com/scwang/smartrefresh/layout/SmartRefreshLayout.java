// Stand-in for SmartRefreshLayout 1.0.x (not served): a FrameLayout around one content view; a pull down at its top refreshes, a pull up at its bottom loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.a_2;
import com.scwang.smartrefresh.layout.a.b;
import com.scwang.smartrefresh.layout.a.d;
import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends FrameLayout implements h {
    private static b defaultHeaderCreator;
    private static a_2 defaultFooterCreator;

    private final int touchSlop;
    private int headerHeight;
    private int footerHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private com.scwang.smartrefresh.layout.c.d refreshListener;
    private com.scwang.smartrefresh.layout.c.b loadmoreListener;
    private final e header;
    private final d footer;
    private RefreshState state = RefreshState.None;
    private float downY;
    private int dragDirection;

    public static void setDefaultRefreshHeaderCreater(b creator) {
        defaultHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreater(a_2 creator) {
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
        header = defaultHeaderCreator != null ? defaultHeaderCreator.a(context, this) : new ClassicsHeader(context);
        footer = defaultFooterCreator != null ? defaultFooterCreator.a(context, this) : new ClassicsFooter(context);
        addView(header.getView());
        addView(footer.getView());
    }

    @Override
    public h j(float heightDp) {
        headerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public h k(float heightDp) {
        footerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public h s(boolean enabled) {
        enableLoadmore = enabled;
        return this;
    }

    @Override
    public h w(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public h b(com.scwang.smartrefresh.layout.c.d listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public h b(com.scwang.smartrefresh.layout.c.b listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public h A() {
        if (state == RefreshState.Loading) {
            reset();
        }
        return this;
    }

    @Override
    public h B() {
        if (state == RefreshState.Refreshing) {
            reset();
        }
        return this;
    }

    @Override
    public boolean p() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean q() {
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
                refreshListener.a_(this);
            }
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            moveSpinner(-footerHeight);
            if (loadmoreListener != null) {
                loadmoreListener.a(this);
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
