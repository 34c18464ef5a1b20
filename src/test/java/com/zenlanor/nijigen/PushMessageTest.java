/*
 * Drives push messages through PushAgent's deliver and openNotification and checks what the app
 * does with them. It counts the posted notifications and reads the notices list on the Main
 * screen's message page. It follows where a tap on a notification leads. push builds a message
 * from key/value pairs, and like builds a like message from them. Whether the app counts as open
 * is set through the faked running tasks of ActivityManager. The @After hook clears the foreground
 * flag so one test's state does not reach the next.
 */
package com.zenlanor.nijigen;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.SystemMessageActivity;
import com.zenlanor.nijigen.activity.WelcomeActivity;
import com.zenlanor.nijigen.fragment.CommentFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the push service's delivery and taps on their notifications. */
public class PushMessageTest extends AppTest {

    @After
    public void notFromPush() {
        // The foreground flag is process-wide, so each test starts with the app counted as not in
        // the foreground.
        NijigenApplication.setForeground(false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static PushAgent agent() {
        return PushAgent.getInstance(app());
    }

    /**
     * Title and text are fixed; extra is read in pairs, key then value. An odd count makes the
     * last read go past the end and throw.
     */
    private static UMessage push(String... extra) {
        UMessage message = new UMessage();
        message.title = "妮萌";
        message.text = "你有新消息";
        for (int i = 0; i < extra.length; i += 2) {
            message.extra.put(extra[i], extra[i + 1]);
        }
        return message;
    }

    private static UMessage like(String nickname, int contentId, int channelId, String title) {
        // A like message: style up, with the liker, work and channel, stamped with the current
        // time.
        return push("style", "up", "nickname", nickname, "userId", "1", "picpath", "", "titleImg", "",
                "contentId", "" + contentId, "channelId", "" + channelId, "title", title, "time", "" + System.currentTimeMillis());
    }

    /**
     * Counts every notification posted so far through the shadow NotificationManager.
     */
    private static int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static RecyclerView notices(MainActivity main) {
        return main.findViewById(R.id.rv_list);
    }

    /** The system notices' entry heads the notices; it shows the unread count. */
    private static TextView badge(MainActivity main) {
        // Row 0 of the notices list must be laid out, or getChildAt returns null.
        return notices(main).getChildAt(0).findViewById(R.id.tv_badge);
    }

    private static int page(MainActivity main) {
        // The Main screen's page index; the tests expect page 2 to be the message page.
        return ((ViewPager) main.findViewById(R.id.fra_container)).getCurrentItem();
    }

    private static int messageTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tl_message)).getSelectedTabPosition();
    }

    /** System notices, before and while the app is open, are kept and listed; other styles are only shown. */
    @Test
    public void systemNoticesListed() {
        // Delivered before the app is launched, to show it is kept and still listed.
        agent().deliver(push("style", "system", "sys_title", "维护通知", "sys_description", "今晚23点停机维护"));
        MainActivity main = launch();
        agent().deliver(push("style", "system", "sys_title", "夏日祭开始", "sys_description", "投稿赢周边"));
        agent().deliver(push("style", "news", "sys_title", "不会保存", "sys_description", "只是通知"));
        // All three messages post a notification, the news one included.
        assertEquals(3, notifications());

        tap(main, R.id.mrl_message);
        // Only the two system notices count as unread.
        assertEquals("2", badge(main).getText().toString());
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        tap(notices(main).getChildAt(0));
        SystemMessageActivity list = next(SystemMessageActivity.class);
        List<String> texts = texts(list);
        // Newest first. Each row takes three texts, with the title first and the description
        // third, starting at index 1.
        assertEquals(Arrays.asList("夏日祭开始", "投稿赢周边", "维护通知", "今晚23点停机维护"),
                Arrays.asList(texts.get(1), texts.get(3), texts.get(4), texts.get(6)));
        assertFalse(texts.contains("不会保存"));
        tap(list, R.id.ib_back);
        back();
        // Opening the list marks the notices read, so the badge hides.
        assertEquals(View.GONE, badge(main).getVisibility());
    }

    /** Likes are listed under the notices, newest first; a tap opens the liked work. */
    @Test
    public void likesOpenTheWork() {
        final MainActivity main = launch();
        agent().deliver(like("小红", 1, 1, "夏日的约定"));
        agent().deliver(like("小蓝", 2, 7, "COS 返图分享"));
        tap(main, R.id.mrl_message);
        // One entry for system notices plus the two likes.
        assertEquals(3, notices(main).getAdapter().getItemCount());
        List<String> newest = texts(notices(main).getChildAt(1));
        // Row 1 is the newest like. Its texts give the liker at index 0, the phrase at 2 and the
        // work title at 3; the older like is in row 2.
        assertEquals(Arrays.asList("小蓝", "赞了这个作品", "COS 返图分享"), Arrays.asList(newest.get(0), newest.get(2), newest.get(3)));
        assertEquals("小红", texts(notices(main).getChildAt(2)).get(0));

        tap(notices(main).getChildAt(1));
        final PostsContentActivity post = next(PostsContentActivity.class);
        // The work's body loads asynchronously for the contentId in the push.
        waitFor("the liked work", new Callable<Boolean>() {
            public Boolean call() {
                return texts(post).contains("上周漫展的返图。");
            }
        });
    }

    /** A tap on a notification shows the message tab: in the open app, or through the splash when it is closed. */
    @Test
    public void notificationOpensMessageTab() throws Exception {
        int me = signUp("13716000061"), other = signUp("13716000062");
        int work = publish(me, 1, "新的手绘", "新的手绘的正文", "");
        comment(other, work, "沙发", 0);
        final MainActivity main = login("13716000061");
        // the person has seen the comments, then went back to the notices and the home tab
        tap(main, R.id.mrl_message);
        // Opens the comments tab so the one existing comment is loaded and seen before the test
        // moves away.
        Browse.tab((TabLayout) main.findViewById(R.id.tl_message), 1);
        final RecyclerView received = ((CommentFragment) main.getSupportFragmentManager().findFragmentByTag("comment"))
                .getReceivedFragment().getView().findViewById(R.id.swipe_target);
        waitFor("the comments", new Callable<Boolean>() {
            public Boolean call() {
                return received.getAdapter().getItemCount() == 1;
            }
        });
        Browse.tab((TabLayout) main.findViewById(R.id.tl_message), 0);
        tap(main, R.id.mrl_topic);
        // The second comment is made only after leaving, so it can appear only through the
        // notification.
        comment(other, work, "求教程", 0);

        // the app is open: its task is running
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose base is WelcomeActivity is what makes the app count as open.
        task.baseActivity = new ComponentName(main, WelcomeActivity.class);
        ActivityManager manager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        agent().openNotification(push("style", "comment"));
        // Opening the notification starts MainActivity; the intent is taken here so it can be
        // handed to the open screen.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(main, intent); // singleTask: the open screen gets it
        waitFor("the new comment", new Callable<Boolean>() {
            public Boolean call() {
                // Settles on every poll because the comments reload asynchronously after the new
                // intent.
                settle();
                return texts(main).contains("求教程");
            }
        });
        assertEquals(2, page(main));
        // Page 2 with tab 1: the message page, on its comments tab.
        assertEquals(1, messageTab(main));

        // the app was closed: it starts through the splash, on the notices
        shadowOf(manager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        UMessage liked = like("小绿", work, 1, "新的手绘");
        // Delivered first so the like is stored and listed once the app starts.
        agent().deliver(liked);
        agent().openNotification(liked);
        next(WelcomeActivity.class);
        MainActivity started = next(MainActivity.class);
        settle();
        assertEquals(2, page(started));
        // When started through the splash, the message page opens on its notices tab (tab 0).
        assertEquals(0, messageTab(started));
        assertTrue(texts(started).contains("小绿"));
    }

    /** A custom message shows nothing; its click is tracked on the main thread. */
    @Test
    public void customMessageTracked() {
        UMessage custom = new UMessage();
        custom.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        custom.custom = "{\"action\":\"refresh\"}";
        // The list is taken before delivery and read afterwards, so later tracked clicks must show
        // up in this same list.
        List<UMessage> tracked = UTrack.getInstance(app()).getTrackedClicks();
        agent().deliver(custom);
        // Tracking is posted to the main thread, so right after delivery it has not run yet.
        assertFalse(tracked.contains(custom));
        // Running the main looper's queued work performs the tracking.
        idle();
        assertTrue(tracked.contains(custom));
        // A custom message posts no notification.
        assertEquals(0, notifications());
    }
}
