package com.zenlanor.nijigen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import com.zenlanor.nijigen.activity.LoginActivity;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Posts, comments and users made on the backend replacement as other people's apps make them, and
 * finding things on screen. A tall screen shows a page's rows at once.
 */
@Config(qualifiers = "h1000dp")
abstract class PostsBase extends AppTest {
    private static int phones;

    @After
    public void resetStandIns() {
        UMShareAPI.clearTest();
    }

    /** A fresh phone number of this area (1371400xxxx). */
    static String phone() {
        return String.format("1371400%04d", ++phones);
    }

    /** A user signed up with an SMS code, with a nickname, city and signature. */
    static int user(String nickname) {
        int id = signUp(phone());
        api("/user/update/" + id, "{\"nickname\":\"" + nickname + "\",\"location\":\"杭州\",\"signature\":\"" + nickname + "的签名\","
                + "\"birthday\":\"1999-04-01\"}");
        return id;
    }

    /** Uploads the files and publishes a post in a channel with tags (comma separated); its content id. */
    static int publish(int userId, int channelId, String title, String txt, String tags, String... files) {
        String token = api("/qiniu/token", "").getAsString();
        StringBuilder medias = new StringBuilder();
        for (String key : files) {
            byte[] bytes = key.endsWith(".mp4") ? new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}
                    : java.util.Base64.getDecoder().decode(PNG);
            api("/upload?key=" + key + "&token=" + token, null, bytes);
            medias.append(medias.length() == 0 ? "" : ",").append("\"").append(key).append("\"");
        }
        return api("/content/release", "{\"userId\":" + userId + ",\"channelId\":" + channelId + ",\"title\":\"" + title
                + "\",\"txt\":\"" + txt + "\",\"tags\":\"" + tags + "\",\"medias\":[" + medias + "],\"status\":1}")
                .getAsJsonObject().get("contentId").getAsInt();
    }

    /** A comment (or a reply, parent > 0) on a post; its id. */
    static int comment(int userId, int contentId, String text, int parent) {
        return api("/comment/send", "{\"userId\":" + userId + ",\"contentId\":" + contentId + ",\"text\":\"" + text + "\""
                + (parent > 0 ? ",\"commentId\":" + parent : "") + "}").getAsInt();
    }

    /** The post's detail as the given viewer sees it. */
    static JsonObject detail(int contentId, int viewer) {
        return api("/content/detail/" + contentId + "/" + viewer, "").getAsJsonObject();
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** The views showing exactly this text, laid out or not (lists hold rows below the screen too). */
    static List<TextView> withText(View root, String text) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    /** Waits until the text is on the screen (or a popup), and taps it: the nearest view that answers taps. */
    static void tapText(final View root, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return !withText(root, text).isEmpty();
            }
        });
        View v = withText(root, text).get(0);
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
        T shown = next(page);
        loaded();
        return shown;
    }

    /** Waits until the page's loading dialog has gone: the post, its comments (and related videos) are shown. */
    static void loaded() {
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
        signIn(next(LoginActivity.class), phone());
        loaded();
    }

    /** The drawable resource an image button shows. */
    static int icon(Activity page, int id) {
        return shadowOf(((ImageButton) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls a list until its last row is laid out, as a person reading on does. */
    static void scrollDown(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }
}
