/*
 * Launches the app as from the launcher, waits until the main screen shows the backend's banner
 * text and topics, then checks that the home tab label is present.
 */
package com.zenlanor.nijigen;

import com.zenlanor.nijigen.activity.MainActivity;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    /** From the launcher the app shows the main screen with the backend's banners and topics. */
    @Test
    public void launcherShowsBannersAndTopics() {
        final MainActivity main = launch();
        // Loading is asynchronous, so the check is polled until it holds rather than asserted
        // once.
        waitFor("banners and topics", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView topics = main.findViewById(R.id.rv);
                // the banner heads the list, then the backend's two topics
                return texts(main).contains("欢迎来到次元") && topics.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(texts(main).contains("首页"));
    }
}
