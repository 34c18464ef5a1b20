/*
 * Acts as a person would on RecyclerViews, TabLayouts and pull-to-refresh layouts for the tests,
 * built on AppTest's tap, settle and waitFor. Rows are read only from bound view holders, so the
 * helpers see what is laid out rather than what the adapter holds. The wait helpers re-read the
 * rows on every looper pass until the expected text or order appears.
 */
package com.zenlanor.nijigen;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.zenlanor.nijigen.AppTest.settle;
import static com.zenlanor.nijigen.AppTest.tap;
import static com.zenlanor.nijigen.AppTest.waitFor;

/** What a person does on lists, tabs and pull-to-refresh layouts, for the browsing and search tests. */
final class Browse {
    private Browse() {
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type and fails the test when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps tab i of a TabLayout. */
    static void tab(TabLayout tabs, int i) {
        // The TabLayout's first child is the strip holding one view per tab, so child i of it is
        // tab i.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(i));
    }

    /** Taps tab i of a TabLayout; returns the view of the page it shows. */
    static View tab(TabLayout tabs, ViewPager pager, int i) {
        tab(tabs, i);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static List<String> tabTitles(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The texts of view id in the rows on screen, top to bottom. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Every adapter position is checked, but only those with a bound view holder add a text,
        // so rows that are not laid out are left out.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
            if (h != null) {
                out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
            }
        }
        return out;
    }

    /** Waits until the list's first row shows the text. */
    static void waitForFirst(final RecyclerView list, final int id, final String text) {
        waitFor(text + " first", new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = rows(list, id);
                return !rows.isEmpty() && rows.get(0).equals(text);
            }
        });
    }

    /** Waits until the list shows the texts in this order, maybe with other rows among them. */
    static void waitForOrder(final RecyclerView list, final int id, final String... texts) {
        waitFor(java.util.Arrays.toString(texts) + " in order", new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = rows(list, id);
                int at = -1;
                for (String text : texts) {
                    int i = rows.indexOf(text);
                    // A missing text (index -1) or one at or above the previous match fails the
                    // order. For example, with rows [A, X, B] the texts A then B match at 0 and 2,
                    // while rows [B, A] fail at B.
                    if (i <= at) {
                        return false;
                    }
                    at = i;
                }
                return true;
            }
        });
    }

    /** Scrolls the list to row p and returns it. */
    static View row(RecyclerView list, int p) {
        list.scrollToPosition(p);
        // Settling after the scroll lets the list lay out row p, so it has a view holder to
        // return.
        settle();
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    /** A pull up at the bottom of a SmartRefreshLayout's list (load more), or down at its top (refresh). */
    static void pull(View layout, boolean up) {
        RecyclerView list = layout.findViewById(R.id.swipe_target);
        // Pulling up needs the list at its last item and pulling down at its first, or the list
        // would scroll instead of the layout pulling.
        list.scrollToPosition(up ? list.getAdapter().getItemCount() - 1 : 0);
        settle();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        // The first move is twice the touch slop, enough to start a drag. The second goes 20 steps
        // from the start, 40 slops in all, far enough to trigger the refresh or load.
        float step = (up ? -1 : 1) * 2 * ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        long t = SystemClock.uptimeMillis();
        // DOWN, two MOVEs and UP are sent from the centre, with event times 20 ms apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + step, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + step * 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + step * 20, 0));
        settle();
    }
}
