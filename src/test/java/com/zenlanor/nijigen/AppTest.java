package com.zenlanor.nijigen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorActivity;
import com.umeng.socialize.UMShareAPI;
import com.zenlanor.nijigen.activity.LoginActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend replacement runs in-process and the app is driven as a person does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and created only while null, so every later test in the JVM reuses the same server
     * and whatever data earlier tests left on it.
     */
    protected static BackendServer server;
    private static final OkHttpClient http = new OkHttpClient();

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Reset before every test so that an offline(true) in one test cannot carry over into the
        // next.
        System.setProperty("nijigen.api", "http://127.0.0.1:" + server.port());
        // Every test starts logged out.
        NijigenApplication.setCurrentUserId(-1);
    }

    /** The connection goes (requests fail), or comes back. */
    static void offline(boolean off) {
        System.setProperty("nijigen.api", off ? "http://127.0.0.1:1" : server.baseUrl());
    }

    /** What a test set in the stand-ins (accounts, share results, gallery picks) is gone for the next test. */
    @After
    public void resetStandIns() {
        UMShareAPI.clearTest();
        PictureSelectorActivity.setTestPicks(null);
    }

    /** Each test is a new process: no screen of the last one still hears the app's local broadcasts. */
    @After
    public void resetLocalBroadcasts() throws ReflectiveOperationException {
        // Clearing the support library's private singleton field makes the next getInstance build
        // a new manager with no receivers. If the field name differs, getDeclaredField throws and
        // the test fails.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Waits, for up to 5 s, until no request or image load of this test is still running, so that
     * none answers into the main looper while Robolectric makes the next test's app; answers that
     * arrive now are left unrun, as before.
     */
    @After
    public void awaitLoads() throws InterruptedException {
        // quiet counts consecutive idle checks. Two checks about 20 ms apart must both see nothing
        // running, so a call that starts just as another ends is still caught. The 5 s deadline
        // stops the wait even if loads never end.
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            quiet = loading() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** An OkHttp call runs on a thread named after its URL; an image load keeps a Glide thread out of its queue. */
    private static boolean loading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // && binds tighter than ||, so the WAITING test applies only to the glide-load thread.
            // Any thread whose name starts with "OkHttp http" counts as busy whatever its state.
            if (thread.getName().startsWith("OkHttp http")
                    || thread.getName().equals("glide-load") && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for up to 10 s, as the app's answers arrive. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Each pass runs 20 ms of the looper before testing, so answers posted since the last pass
        // are applied first. The condition is tested once more after the deadline passes, before
        // fail is called.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets half a second of the app's main-thread time pass: a page turn, an animation. */
    public static void settle() {
        // 25 passes of 20 ms each make 500 ms of looper time. The 20 ms real sleeps give
        // background threads time to post their answers in between.
        for (int i = 0; i < 25; i++) {
            idle();
            // A 1x1 bitmap canvas is enough to run the draw pass on the front screen's decor view.
            if (!screens.isEmpty()) {
                // a drawn frame moves scrolling views on (a page turn), as the screen's frames do
                screens.peek().get().getWindow().getDecorView().draw(new Canvas(FRAME));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets 20 ms of the app's main-thread time pass (animations, delayed posts). */
    public static void idle() {
        // Advances the paused main looper's clock by 20 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The screens on top of each other, as the app started them; the top one is in front. */
    private static final Bitmap FRAME = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Used as a stack: push, peek and pop all work at the head, so the head is the front screen.
     * launch clears it.
     */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * The next activity the app started, created and resumed from the Intent the app gave; the
     * screen it covers is paused and stopped.
     */
    public static <T extends Activity> T next(final Class<T> type) {
        // A one-slot array lets the anonymous Callable hand the matching Intent back out.
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains the started-activity queue. Intents for other classes are dropped, so the
                // queue must not hold one a later next call will need.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        if (!screens.isEmpty()) {
            // The covered screen goes through pause and stop, as it would when a new activity
            // covers it.
            screens.peek().pause().stop();
        }
        // setup() takes the activity through create, start and resume with the Intent the app
        // built, so its extras reach it.
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        screens.push(controller);
        idle();
        return controller.get();
    }

    /**
     * The front screen goes (it finished itself, or back was pressed), and the one under it comes
     * back, with the result it was waiting for, if any.
     */
    public static Activity back() {
        // Needs at least two screens: on an empty stack pop throws, and with one screen under is
        // null.
        ActivityController<? extends Activity> top = screens.pop();
        Activity gone = top.get();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> under = screens.peek();
        // A result goes back only if the screen underneath started an activity for a result. It
        // carries whatever result code and Intent the popped activity set.
        ShadowActivity.IntentForResult request = shadowOf(under.get()).getNextStartedActivityForResult();
        if (request != null) {
            shadowOf(under.get()).receiveResult(request.intent, shadowOf(gone).getResultCode(),
                    shadowOf(gone).getResultIntent());
        }
        under.restart().resume();
        idle();
        return under.get();
    }

    /** Logs in through the Mine tab and LoginActivity with the SMS code the backend sent; back on the main screen. */
    public static MainActivity login(String phone) {
        // launch resets the stack, so after login the stack holds MainActivity again once signIn's
        // back has popped LoginActivity.
        MainActivity main = launch();
        tap(main, R.id.mrl_mine);
        tap(main, R.id.btn_login);
        signIn(next(LoginActivity.class), phone);
        return main;
    }

    /** A request to the backend as another person's app sends it; the envelope's data (code 1 required). */
    static JsonElement api(String path, String json, byte[] raw) {
        // Raw bytes go as octet-stream, and the whole response object comes back unchecked.
        // Otherwise the body is JSON, or empty when json is null, the envelope's code must be 1,
        // and its data field is returned.
        RequestBody body = raw != null ? RequestBody.create(MediaType.parse("application/octet-stream"), raw)
                : RequestBody.create(MediaType.parse("application/json"), json == null ? "" : json);
        // try-with-resources closes the response whatever happens. An IOException becomes a test
        // failure.
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(server.baseUrl() + path).post(body).build()).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            if (raw == null) {
                assertEquals(path + ": " + o, 1, o.get("code").getAsInt());
            }
            return raw == null ? o.get("data") : o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonElement api(String path, String json) {
        return api(path, json, null);
    }

    /** A person signed up on the backend with the SMS code it sent, as another phone does; their user id. */
    static int signUp(String phone) {
        api("/login/getCode", "{\"phone\":\"" + phone + "\"}");
        // lastSmsCode gives the code the backend recorded for this phone, in place of reading an
        // SMS.
        return api("/login/verifyCode", "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}")
                .getAsJsonObject().get("userId").getAsInt();
    }

    /** A person signed up with an SMS code, with a nickname, city, signature and birthday; their user id. */
    static int user(String phone, String nickname) {
        int id = signUp(phone);
        // The profile fields are fixed except the nickname, which also makes up the signature
        // text.
        api("/user/update/" + id, "{\"nickname\":\"" + nickname + "\",\"location\":\"杭州\",\"signature\":\"" + nickname + "的签名\","
                + "\"birthday\":\"1999-04-01\"}");
        return id;
    }

    /** Uploads the files and publishes a post in a channel with tags (comma separated); its content id. */
    static int publish(int userId, int channelId, String title, String txt, String tags, String... files) {
        // One upload token from /qiniu/token serves every file of the post.
        String token = api("/qiniu/token", "").getAsString();
        StringBuilder medias = new StringBuilder();
        for (String key : files) {
            // Keys ending in .mp4 get a fixed byte array. Every other key gets the decoded PNG
            // constant.
            byte[] bytes = key.endsWith(".mp4") ? new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}
                    : java.util.Base64.getDecoder().decode(PNG);
            api("/upload?key=" + key + "&token=" + token, null, bytes);
            // The keys form a JSON array with commas only between items. For example, files a.png
            // and b.png give "a.png","b.png".
            medias.append(medias.length() == 0 ? "" : ",").append("\"").append(key).append("\"");
        }
        return api("/content/release", "{\"userId\":" + userId + ",\"channelId\":" + channelId + ",\"title\":\"" + title
                + "\",\"txt\":\"" + txt + "\",\"tags\":\"" + tags + "\",\"medias\":[" + medias + "],\"status\":1}")
                .getAsJsonObject().get("contentId").getAsInt();
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** A comment (or a reply, parent > 0) on a post; its id. */
    static int comment(int userId, int contentId, String text, int parent) {
        // commentId is sent only for a reply. For a top-level comment (parent 0 or less) it is
        // left out. The data returned is the new comment's id.
        return api("/comment/send", "{\"userId\":" + userId + ",\"contentId\":" + contentId + ",\"text\":\"" + text + "\""
                + (parent > 0 ? ",\"commentId\":" + parent : "") + "}").getAsInt();
    }

    /** Logs in on LoginActivity with the SMS code the backend sent, and goes back to the screen under it. */
    static void signIn(LoginActivity login, String phone) {
        // Each step waits for the app's toast, so the SMS request and the login have both finished
        // before back pops LoginActivity.
        type(login, R.id.mobile, phone);
        tap(login, R.id.btn_getcode);
        waitForToast("短信已发送");
        type(login, R.id.code, server.lastSmsCode(phone));
        tap(login, R.id.login);
        waitForToast("登录成功");
        back();
    }

    /** Launches the app from its launcher and goes on to the main screen. */
    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        // Screens from an earlier launch are dropped from the stack without being destroyed.
        // WelcomeActivity is never pushed, so only MainActivity is on the stack afterwards.
        screens.clear();
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        return next(MainActivity.class);
    }

    /** A tap: a MaterialRippleLayout hands its click listener to its child, as a touch on it does. */
    public static void tap(View view) {
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildView();
        }
        // performClick returns false when no click listener is set. Every tap ends with settle, so
        // the screen has reacted before the next step.
        if (!view.performClick()) {
            fail("nothing answers a tap on " + view);
        }
        settle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /** The views showing exactly this text, laid out or not (lists hold rows below the screen too). */
    static List<TextView> withText(View root, String text) {
        List<TextView> out = new ArrayList<>();
        // Unlike collect, this ignores visibility and on-screen position.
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

    /** Every text shown on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE or has no visible rectangle is skipped along with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
