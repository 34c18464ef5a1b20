/*
 * Subclasses the support-library divider without changes, so orientation and drawable behave
 * exactly as in the parent class.
 */
package com.zenlanor.nijigen.util;

import android.content.Context;

/** The support library's divider (the theme's listDivider) under the app's own name. */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
