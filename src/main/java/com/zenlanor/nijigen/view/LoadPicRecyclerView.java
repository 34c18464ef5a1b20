/*
 * A plain RecyclerView subclass with the three standard view constructors, so it can be created in
 * code or inflated from XML, with or without a default style.
 */
package com.zenlanor.nijigen.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The picture lists' RecyclerView, the scroll target inside a SmartRefreshLayout.
 */
public class LoadPicRecyclerView extends RecyclerView {

    public LoadPicRecyclerView(Context context) {
        super(context);
    }

    public LoadPicRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadPicRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
