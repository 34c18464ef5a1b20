/*
 * Checks the two lists on the message tab's comments page, received and sent, using data seeded
 * through the backend: one work, a thread of replies between two users, and nine more comments.
 * Eleven comments reach the work's author from the other user. The received list therefore fills
 * one page of ten, loads the last one on a pull, and then reports that all is loaded. The sent
 * list holds the author's single reply. A logged-out pass first checks that a load-more pull ends
 * at once.
 */
package com.zenlanor.nijigen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.fragment.CommentFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** The comments I received and the ones I wrote, under the message tab's second tab. */
public class MessageCommentsTest extends AppTest {

    /** A row's texts without its time, which depends on how long the run takes. */
    static List<String> row(RecyclerView list, int position) {
        List<String> texts = texts(list.getLayoutManager().findViewByPosition(position));
        // With an int argument, List.remove drops the element at index 1, the time, rather than a
        // matching string; the other texts keep their order.
        texts.remove(1);
        return texts;
    }

    @Test
    public void receivedAndSentComments() {
        int me = signUp("13716000051"), other = signUp("13716000052");
        int work = publish(me, 1, "我的夏日漫画", "我的夏日漫画的正文", "");
        int first = comment(other, work, "画得真好", 0);
        int thanks = comment(me, work, "谢谢", first);
        // Received by me: the first comment, these nine and the final reply make 11; my own reply
        // is not among them.
        for (int i = 1; i <= 9; i++) {
            comment(other, work, "第" + i + "条", 0);
        }
        comment(other, work, "不客气", thanks);

        // logged out, a pull for more of my comments ends at once
        MainActivity out = launch();
        tap(out, R.id.mrl_message);
        Browse.tab((TabLayout) out.findViewById(R.id.tl_message), 1);
        CommentFragment none = (CommentFragment) out.getSupportFragmentManager().findFragmentByTag("comment");
        View mine = Browse.tab((TabLayout) none.getView().findViewById(R.id.tabLayout),
                (ViewPager) none.getView().findViewById(R.id.viewPager), 1).findViewById(R.id.refreshLayout);
        Browse.pull(mine, true);
        // Logged out, there is nothing to load, so loading has already stopped right after the
        // pull.
        assertFalse(((RefreshLayout) mine).isLoading());

        final MainActivity main = login("13716000051");
        tap(main, R.id.mrl_message);
        Browse.tab((TabLayout) main.findViewById(R.id.tl_message), 1);
        CommentFragment comments = (CommentFragment) main.getSupportFragmentManager().findFragmentByTag("comment");
        final RecyclerView received = comments.getReceivedFragment().getView().findViewById(R.id.swipe_target);
        waitFor("a page of received comments", new Callable<Boolean>() {
            public Boolean call() {
                return received.getAdapter().getItemCount() == 10;
            }
        });
        // Row 0 is the newest received comment, the reply to my thanks, shown with the comment it
        // answers and the work's title.
        assertEquals(Arrays.asList("用户" + other, "不客气", "回复：用户" + me, "谢谢", "我的夏日漫画"), row(received, 0));

        // the rest comes with a pull past the end, then there is no more
        Browse.pull(comments.getReceivedFragment().getView().findViewById(R.id.refreshLayout), true);
        waitFor("the second page", new Callable<Boolean>() {
            public Boolean call() {
                return received.getAdapter().getItemCount() == 11;
            }
        });
        // The row must be scrolled into view first, since findViewByPosition only finds rows that
        // are laid out.
        received.scrollToPosition(10);
        settle();
        // The oldest received comment sits at position 10 and is a top-level comment, so it has no
        // reply line.
        assertTrue(row(received, 10).contains("画得真好"));
        assertFalse(row(received, 10).contains("回复：用户" + me));
        Browse.pull(comments.getReceivedFragment().getView().findViewById(R.id.refreshLayout), true);
        assertEquals("已加载全部", toast());

        tap(received.getLayoutManager().findViewByPosition(10));
        final PostsContentActivity post = next(PostsContentActivity.class);
        waitFor("the commented work", new Callable<Boolean>() {
            public Boolean call() {
                return texts(post).contains("我的夏日漫画的正文");
            }
        });
        back();

        final RecyclerView sent = Browse.tab((TabLayout) comments.getView().findViewById(R.id.tabLayout),
                (ViewPager) comments.getView().findViewById(R.id.viewPager), 1).findViewById(R.id.swipe_target);
        waitFor("my comment", new Callable<Boolean>() {
            public Boolean call() {
                return sent.getAdapter().getItemCount() == 1;
            }
        });
        // In the sent list the roles swap: my thanks, shown as a reply to the other user's first
        // comment.
        assertEquals(Arrays.asList("用户" + me, "谢谢", "回复：用户" + other, "画得真好", "我的夏日漫画"), row(sent, 0));
    }
}
