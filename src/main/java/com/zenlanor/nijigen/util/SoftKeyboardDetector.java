/*
 * Checks the root view on every global layout pass and turns the height hidden at the bottom of
 * the window into shown and hidden events. It keeps the last state so each change is reported only
 * once.
 */
package com.zenlanor.nijigen.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** Tells listeners when the soft keyboard opens or closes, from the root view's visible frame. */
public class SoftKeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View rootView;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    /**
     * The last reported state; events fire only when a newly computed state differs from it.
     */
    private boolean shown;

    public SoftKeyboardDetector(View rootView) {
        this.rootView = rootView;
        // The detector registers at construction, so a listener added while the keyboard is
        // already open hears nothing until the next change.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        // The hidden height is the root height minus the bottom of the visible frame. On a 2000 px
        // window with the frame ending at 1200, 800 is greater than 2000 / 4 = 500, so the
        // keyboard counts as shown.
        int height = rootView.getRootView().getHeight() - frame.bottom;
        // Anything above a quarter of the window is taken for a keyboard, not a navigation bar.
        boolean keyboard = height > rootView.getRootView().getHeight() / 4;
        if (keyboard && !shown) {
            shown = true;
            // Iterating over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (KeyboardListener l : new ArrayList<>(listeners)) {
                l.onKeyboardShown(height);
            }
        } else if (!keyboard && shown) {
            shown = false;
            for (KeyboardListener l : new ArrayList<>(listeners)) {
                l.onKeyboardHidden();
            }
        }
    }
}
