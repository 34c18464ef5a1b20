/*
 * Shared helpers for the post page tests. They are built on AppTest's api, waitFor, tap, next and
 * settle. Tests make users with phone() and read a post through the backend with detail(). They
 * drive the screen with tapText, open, loaded and signInFor. Both open and signInFor end by
 * waiting for the loading dialog to go, so the next assertion sees a filled page.
 */
package com.zenlanor.nijigen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.zenlanor.nijigen.activity.LoginActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Fresh phone numbers for the people of the post page tests, and finding, tapping and loading things
 * on post pages. A tall screen shows a page's rows at once.
 */
@Config(qualifiers = "h1000dp")
abstract class PostsBase extends AppTest {
    /**
     * Counter behind phone(). It is static, so every subclass's tests draw from one sequence and
     * no two calls return the same number.
     */
    private static int phones;

    /** A fresh phone number of this area (1371400xxxx). */
    static String phone() {
        // Pre-increment makes the first number 13714000001 and the second 13714000002. %04d pads
        // to four digits, so after 9999 calls the number gains a digit.
        return String.format("1371400%04d", ++phones);
    }

    /** The post's detail as the given viewer sees it. */
    static JsonObject detail(int contentId, int viewer) {
        // The body is empty and the reply is taken as a JSON object, so a reply that is not an
        // object makes this throw.
        return api("/content/detail/" + contentId + "/" + viewer, "").getAsJsonObject();
    }

    /** Waits until the text is on the screen (or a popup), and taps it: the nearest view that answers taps. */
    static void tapText(final View root, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return !withText(root, text).isEmpty();
            }
        });
        // Waiting first means the list is known to be non-empty here, so get(0) cannot fail; the
        // first match wins when the text appears more than once.
        View v = withText(root, text).get(0);
        // Climbs from the matched view to the first ancestor with a click listener, such as a
        // label inside a clickable row. If none has one, the climb reaches a parent that is not a
        // View and the cast throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the tile with this title and takes the post page it opens, loaded. */
    static <T extends Activity> T open(Activity from, String title, Class<T> page) {
        tapText(from, title);
        // next must follow the tap directly so it takes the activity that tapping the tile
        // started.
        T shown = next(page);
        loaded();
        return shown;
    }

    /** Waits until the page's loading dialog has gone: the post, its comments (and related videos) are shown. */
    static void loaded() {
        // Settles first so that a dialog opened by the last action is already showing; a page that
        // never shows a dialog passes at once.
        settle();
        waitFor("the page to load", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Taps an action logged out: the login screen opens; logs in there with a new number and comes back. */
    static void signInFor(Activity page, int action) {
        tap(page, action);
        // The action must have been tapped while logged out, or no LoginActivity is started for
        // next to take.
        signIn(next(LoginActivity.class), phone());
        loaded();
    }

    /** The drawable resource an image button shows. */
    static int icon(Activity page, int id) {
        return shadowOf(((ImageButton) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls a list until its last row is laid out, as a person reading on does. */
    static void scrollDown(RecyclerView list) {
        // The last row is at item count minus one, e.g. row 9 of ten.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }
}
