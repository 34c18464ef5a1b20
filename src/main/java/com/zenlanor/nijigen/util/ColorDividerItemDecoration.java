/*
 * Reserves a gap after each RecyclerView child and paints a drawable in it, for vertical or
 * horizontal lists. getItemOffsets makes the gap the size of the drawable, and onDraw places the
 * drawable in that gap using each child's decorated bounds.
 */
package com.zenlanor.nijigen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between rows (or columns), as thick as the drawable's own size, inset by
 * {@code insetDp} at both ends.
 */
public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int inset;

    public ColorDividerItemDecoration(Context context, int orientation, int drawableResId, int insetDp) {
        this.divider = ContextCompat.getDrawable(context, drawableResId);
        this.orientation = orientation;
        // Converts dp to px, rounding to the nearest pixel: 15 dp at density 2.75 is 41.25 + 0.5 =
        // 41.75, which truncates to 41.
        this.inset = (int) (insetDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal. The offset is added after
        // every child, including the last, so the last item also gets a divider.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Decorated bounds include the offset from getItemOffsets, so the divider's far edge
            // sits on the edge of that reserved strip. Adding the translation keeps the divider
            // moving with item animations.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The divider spans the parent's width minus its padding and the inset at each
                // end.
                divider.setBounds(parent.getPaddingLeft() + inset, bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight() - inset, bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop() + inset,
                        right, parent.getHeight() - parent.getPaddingBottom() - inset);
            }
            // One Drawable serves every child, and its bounds are reset before each draw.
            divider.draw(c);
        }
    }
}
