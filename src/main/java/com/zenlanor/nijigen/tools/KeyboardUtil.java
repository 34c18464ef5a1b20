/*
 * Asks the input method service to show or hide the soft keyboard for a view. The second pair of
 * names forwards to the first, and a missing service makes each call do nothing.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard; hideKeyboard/showKeyboard are the same jobs under second names. */
public final class KeyboardUtil {

    private KeyboardUtil() {}

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the window token of the view, so any view attached to the same window
            // will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view, Context context) {
        // Focus is requested first because the input method shows only for a focused view.
        // SHOW_IMPLICIT is a request the system may decline.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }

    public static void showKeyboard(View view, Context context) {
        showSoftInput(view, context);
    }
}
