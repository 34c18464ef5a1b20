/*
 * Checks the channel tab and channel pages against posts published directly to the backend. Each
 * test signs up the same phone, publishes to fixed channel ids, then launches the app and reads
 * sections, tabs and rows through Browse. Orders are awaited with waitForFirst and waitForOrder
 * because the lists fill in asynchronously. Views are looked up again after taps that re-bind
 * rows.
 */
package com.zenlanor.nijigen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.nijigen.activity.ChannelContentActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.fragment.ChannelFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.zenlanor.nijigen.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChannelTest extends AppTest {
    static final String PHONE = "13713000001";

    /** The channel tab, scrolled to row p (row 0 is the search box and menu, then one section per channel). */
    static View section(MainActivity main, int p) {
        // The list always holds the header row, so more than one item means the channel sections
        // have loaded.
        final RecyclerView list = fragment(main, ChannelFragment.class).getView().findViewById(R.id.rv);
        waitFor("channel sections", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        return row(list, p);
    }

    /** One section per channel; "换一换" shows the section's next page, after the last page the first again; a tile opens its post. */
    @Test
    public void changeShowsNextPageOfSection() {
        int me = signUp(PHONE);
        // Channel 8 gets 4 posts and channel 9 gets 7, so the two sections page differently.
        for (int i = 1; i <= 4; i++) publish(me, 8, "水贴i13-" + i, "水贴i13-" + i, "", "i13/tile.png");
        for (int i = 1; i <= 7; i++) publish(me, 9, "萌妹i13-" + i, "萌妹i13-" + i, "", "i13/tile.png");
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        View water = section(main, 8);
        assertEquals("水贴频道", ((TextView) water.findViewById(R.id.tv_channel_name)).getText().toString());
        // The first page of the water section shows the three newest posts.
        assertTrue(texts(water).containsAll(Arrays.asList("水贴i13-4", "水贴i13-3", "水贴i13-2")));
        tap(water.findViewById(R.id.tv_change));
        // The section row is fetched again after each tap because the tap re-binds it.
        water = section(main, 8);
        // One change moves to the next page, which starts with the oldest post, 水贴i13-1, and no
        // longer shows 水贴i13-4.
        assertEquals("水贴i13-1", ((TextView) water.findViewById(R.id.tv_content_name)).getText().toString());
        assertFalse(texts(water).contains("水贴i13-4"));
        // Up to 5 more changes, until the pages wrap round to the first page with 水贴i13-4 again.
        for (int i = 0; i < 5 && !texts(water).contains("水贴i13-4"); i++) {
            tap(water.findViewById(R.id.tv_change));
            water = section(main, 8);
        }
        assertEquals("水贴i13-4", ((TextView) water.findViewById(R.id.tv_content_name)).getText().toString());

        View cute = section(main, 9);
        RecyclerView tiles = cute.findViewById(R.id.rv_child_view);
        // The tiles begin newest first. After one change, the oldest post is the first tile.
        waitForFirst(tiles, R.id.tv_content_name, "萌妹i13-7");
        tap(cute.findViewById(R.id.tv_change));
        waitForFirst(tiles, R.id.tv_content_name, "萌妹i13-1");
        tap(row(tiles, 0));
        PostsContentActivity post = next(PostsContentActivity.class);
        waitFor("post", () -> texts(post).contains("萌妹i13-1"));
    }

    /** A channel from the menu: hot, newest and chart tabs each in their order; more on a pull at the bottom until all is there. */
    @Test
    public void channelPageTabsAndMore() {
        int me = signUp(PHONE);
        for (int i = 1; i <= 23; i++) {
            // Zero-padded titles (DIYi13-01 to DIYi13-23) give every post a fixed-width name.
            String title = String.format("DIYi13-%02d", i);
            publish(me, 6, title, title, "", "i13/tile.png");
        }
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        RecyclerView menu = section(main, 0).findViewById(R.id.rv_channel_menu);
        // Menu row 5 opens the DIY channel, which the page's texts confirm.
        tap(row(menu, 5));
        ChannelContentActivity page = next(ChannelContentActivity.class);
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        ViewPager pager = page.findViewById(R.id.fra_container);
        assertTrue(texts(page).contains("DIY"));
        assertEquals(Arrays.asList("热门", "最新", "榜单"), tabTitles(tabs));

        // unseen, hot is newest first; a look raises one, which the chart (likes and collections) does not count
        View hot = tab(tabs, pager, 0);
        RecyclerView hotList = hot.findViewById(R.id.swipe_target);
        waitForOrder(hotList, R.id.content_name, "DIYi13-23", "DIYi13-20");
        // The first load holds 21 items out of the 23 posts, which leaves more for load-more.
        assertEquals(21, hotList.getAdapter().getItemCount());
        tap(row(hotList, rows(hotList, R.id.content_name).indexOf("DIYi13-20")));
        PostsContentActivity post = next(PostsContentActivity.class);
        waitFor("post", () -> texts(post).contains("DIYi13-20"));
        back();
        // A pull down refreshes the hot tab, where the viewed DIYi13-20 now ranks above DIYi13-23.
        pull(hot.findViewById(R.id.refreshLayout), false);
        waitForOrder(hotList, R.id.content_name, "DIYi13-20", "DIYi13-23");

        View latest = tab(tabs, pager, 1);
        RecyclerView latestList = latest.findViewById(R.id.swipe_target);
        waitForFirst(latestList, R.id.content_name, "DIYi13-23");
        View chart = tab(tabs, pager, 2);
        // The chart ignores views, so it keeps DIYi13-23 ahead of DIYi13-20.
        waitForOrder((RecyclerView) chart.findViewById(R.id.swipe_target), R.id.content_name, "DIYi13-23", "DIYi13-20");

        latest = tab(tabs, pager, 1);
        pull(latest.findViewById(R.id.refreshLayout), true);
        // Load-more adds rows past 21. Row 21 holds DIYi13-02, which follows on from the first
        // load in newest-first order.
        waitFor("page 2", () -> latestList.getAdapter().getItemCount() > 21);
        assertEquals("DIYi13-02", ((TextView) row(latestList, 21).findViewById(R.id.content_name)).getText().toString());
        // Up to 5 more pulls, until the toast says everything is loaded.
        for (int i = 0; i < 5 && !"已加载全部".equals(toast()); i++) {
            pull(latest.findViewById(R.id.refreshLayout), true);
        }
        waitForToast("已加载全部");
    }

    /** A video channel from its section's "more": its newest tab is newest first, its hot tab puts the watched one first. */
    @Test
    public void videoChannelTabsHaveTheirOrder() {
        int me = signUp(PHONE);
        // Channel 5 posts carry an .mp4 key, so a tap on a row opens PostsMediaContentActivity.
        publish(me, 5, "配音i13-1", "配音i13-1", "", "i13/clip.mp4");
        publish(me, 5, "配音i13-2", "配音i13-2", "", "i13/clip.mp4");
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        tap(section(main, 5).findViewById(R.id.tv_more));
        ChannelContentActivity page = next(ChannelContentActivity.class);
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        ViewPager pager = page.findViewById(R.id.fra_container);
        View hot = tab(tabs, pager, 0);
        RecyclerView hotList = hot.findViewById(R.id.swipe_target);
        waitForOrder(hotList, R.id.content_name, "配音i13-2", "配音i13-1");
        tap(row(hotList, rows(hotList, R.id.content_name).indexOf("配音i13-1")));
        PostsMediaContentActivity video = next(PostsMediaContentActivity.class);
        waitFor("video", () -> texts(video).contains("配音i13-1"));
        back();
        // The newest tab does not count views, so the later post stays first.
        waitForFirst((RecyclerView) tab(tabs, pager, 1).findViewById(R.id.swipe_target), R.id.content_name, "配音i13-2");
        hot = tab(tabs, pager, 0);
        // After a refresh, the hot tab puts the watched 配音i13-1 first.
        pull(hot.findViewById(R.id.refreshLayout), false);
        waitForOrder(hotList, R.id.content_name, "配音i13-1", "配音i13-2");
    }
}
