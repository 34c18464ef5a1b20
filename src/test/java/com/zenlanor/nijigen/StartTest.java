/*
 * Three start-up checks of MainActivity. A login kept in preferences must come back after the
 * in-memory user id is cleared, and the back key must exit only on a second press. Each bottom tab
 * must both move the ViewPager and colour exactly one label.
 */
package com.zenlanor.nijigen;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenlanor.nijigen.activity.MainActivity;

import org.junit.Test;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartTest extends AppTest {

    /** The login saved by the last run is restored at the next start. */
    @Test
    public void savedLoginIsRestoredAtStart() {
        login("13711000101");
        final int id = NijigenApplication.getCurrentUserId();
        NijigenApplication.setCurrentUserId(-1); // the process ends; the saved preferences stay
        final MainActivity main = launch();
        // launch() has to read the id back from the saved login; -1 here would mean nothing was
        // restored.
        assertEquals(id, NijigenApplication.getCurrentUserId());
        tap(main, R.id.mrl_mine);
        // Matches the nickname Api.phoneLogin gives a new phone user: "用户" followed by the id.
        waitFor("the restored profile", () -> texts(main).contains("用户" + id));
    }

    /** One back shows the hint, a second within 2 s ends the process. */
    @Test
    public void doubleBackExits() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        // A one-element array, because the anonymous SecurityManager cannot assign to a local
        // variable.
        final int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes, so only System.exit is caught. checkExit records the
        // status and throws, which keeps the test JVM alive and unwinds out of onBackPressed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object context) { }
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals(0, exit[0]);
        } finally {
            // Restored in finally, so later tests run without the exit trap; the empty
            // checkPermission is what lets this call through.
            System.setSecurityManager(before);
        }
    }

    /** Each bottom tab (and a swipe) shows its page and marks its label. */
    @Test
    public void tabsShowTheirPages() {
        final MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.fra_container);
        int[] tabs = {R.id.mrl_channel, R.id.mrl_message, R.id.mrl_mine, R.id.mrl_topic};
        int[] labels = {R.id.tv_channel, R.id.tv_message, R.id.tv_mine, R.id.tv_topic};
        final String[] shown = {"漫画", "评论", "登录", "欢迎来到次元"};
        int selected = main.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            // tabs starts at the channel tab (page 1) and ends at topic (page 0). For example, i =
            // 3 gives (3 + 1) % 4 = 0.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            for (int j = 0; j < labels.length; j++) {
                // Only label i may carry the primary colour, and every other label must not.
                assertEquals(i == j, ((TextView) main.findViewById(labels[j])).getCurrentTextColor() == selected);
            }
            final String text = shown[i];
            waitFor(text + " on the page", () -> texts(main).contains(text));
        }
        pager.setCurrentItem(3); // a swipe ends on the Mine page
        settle();
        assertTrue(((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor() == selected);
    }
}
