/*
 * At each stop the test calls show(), which first lets the main looper run for a few seconds in
 * total. It then draws the activity's decor view into a bitmap, saves it as a PNG and prints the
 * screen's texts. NATIVE graphics mode is what makes that draw produce real pixels rather than an
 * empty image.
 */
package com.zenlanor.nijigen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as a person would (README: "Start the app"): from the launcher, with the backend
 * replacement running, on to the main screen and through its four tabs; writes a PNG of each
 * screen to target/screens/ and prints its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // laid out before show() measures it.
        show(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get(), "welcome");
        final MainActivity main = next(MainActivity.class);
        waitFor("the topics", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rv) != null;
            }
        });
        // A wall-clock pause on top of waitFor, because the list view existing does not mean its
        // rows and pictures are in yet.
        Thread.sleep(1500);
        show(main, "main-topic");
        // These are parallel arrays: tabs[i] is saved as names[i]. The topic tab was already
        // captured above, so only the other three are visited.
        int[] tabs = {R.id.mrl_channel, R.id.mrl_message, R.id.mrl_mine};
        String[] names = {"main-channel", "main-message", "main-mine"};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            Thread.sleep(1000);
            show(main, names[i]);
        }
    }

    static void show(Activity activity, String name) throws Exception {
        // Runs 50 rounds of idling plus a 50 ms sleep, about 2.5 s, so work posted from background
        // threads in that time still runs on the main looper before the capture.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts(activity));
    }
}
