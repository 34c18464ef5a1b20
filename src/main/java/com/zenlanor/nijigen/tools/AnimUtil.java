/*
 * Builds the channel chooser's animations from two private factories: a rotation about the view's
 * centre for the arrow and a vertical slide by the list's own height. All of them share one
 * duration, so opening and closing mirror each other.
 */
package com.zenlanor.nijigen.tools;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/** The channel chooser's animations: the arrow turns down to open, back to close; the list slides. */
public final class AnimUtil {

    /**
     * Milliseconds for every animation built here, so the arrow and the list finish together.
     */
    private static final long DURATION = 200;

    private AnimUtil() {}

    public static Animation arrowExpandAnimation() {
        return rotate(0, 90);
    }

    public static Animation arrowCollapseAnimation() {
        return rotate(90, 0);
    }

    public static Animation listShowAnimation() {
        return slide(-1f, 0f);
    }

    public static Animation listHideAnimation() {
        return slide(0f, -1f);
    }

    /**
     * A pivot at 0.5 of the view's own width and height turns the arrow in place. Fill-after keeps
     * it at the end angle; without it the arrow would jump back to its start angle once the turn
     * ends.
     */
    private static Animation rotate(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Y values are fractions of the view's own height, so -1 starts one full height above and the
     * list slides down into place. There is no fill-after, so the view's visibility must be
     * changed separately to keep it hidden.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
