/*
 * Drives the topic tab: the banner's web-page and post entries, and a topic row whose newest-post
 * tiles open posts. The row's cover leads to the tag's results split into channel tabs. With the
 * backend offline, each screen must show its own failure toast. tapBanner() turns a page index
 * into a tap on whichever child view is actually on screen.
 */
package com.zenlanor.nijigen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.youth.banner.Banner;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.activity.SearchActivity;
import com.zenlanor.nijigen.activity.TotalSearchResultActivity;
import com.zenlanor.nijigen.activity.WebviewActivity;
import com.zenlanor.nijigen.fragment.TopicFragment;

import org.junit.Test;

import java.util.Arrays;

import static com.zenlanor.nijigen.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicTest extends AppTest {

    /** Swipes the banner to page i and taps the picture on screen. */
    static void tapBanner(Banner banner, int i) {
        // The Banner's first child is its ViewPager; this cast fails if that layout changes.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        pages.setCurrentItem(i);
        settle();
        // The pager keeps neighbouring pages as children too, so the page on screen is the child
        // whose left edge equals the scroll offset. With 1080-pixel pages, for example, that is
        // the child at left 2160 when scrollX is 2160.
        for (int c = 0; c < pages.getChildCount(); c++) {
            if (pages.getChildAt(c).getLeft() == pages.getScrollX()) {
                tap(pages.getChildAt(c));
                return;
            }
        }
        throw new AssertionError("no banner page on screen");
    }

    /** A web-page banner opens its page, a post banner its post. */
    @Test
    public void bannerOpensWebPageOrPost() {
        MainActivity main = launch();
        Banner banner = main.findViewById(R.id.banner);
        waitFor("banners", () -> texts(banner).contains("欢迎来到次元"));
        tapBanner(banner, 0);
        WebviewActivity web = next(WebviewActivity.class);
        assertEquals(server.baseUrl() + "/h5/about.html", shadowOf((WebView) web.findViewById(R.id.rampageWebView)).getLastLoadedUrl());
        // back() returns to MainActivity, so the same banner can be swiped on to its post page.
        back();
        tapBanner(banner, 1);
        assertTrue(texts(banner).contains("本周推荐：夏日的约定"));
        PostsContentActivity post = next(PostsContentActivity.class);
        waitFor("post", () -> texts(post).contains("一篇关于夏天和约定的短篇漫画。"));
    }

    /** A topic row shows its tag's newest posts (a video tile opens the video); its cover opens the tag's results per channel. */
    @Test
    public void topicOpensItsTagResults() {
        // Two tagged posts in channels 1 and 3, plus an untagged comic that nothing keyed on the
        // tag should list.
        int me = signUp("13713000002");
        publish(me, 1, "原创i13漫画", "原创i13漫画", "原创", "i13/tile.png");
        publish(me, 3, "原创i13视频", "原创i13视频", "原创", "i13/clip.mp4");
        publish(me, 1, "i13无标签漫画", "i13无标签漫画", "", "i13/tile.png");
        MainActivity main = launch();
        RecyclerView topics = fragment(main, TopicFragment.class).getView().findViewById(R.id.rv);
        // Needs more than one row, because row 1 is the one used below.
        waitFor("topics", () -> topics.getAdapter().getItemCount() > 1);
        View original = row(topics, 1);
        RecyclerView tiles = original.findViewById(R.id.rv_topic_content);
        // Api.topics sorts a tag's posts newest first (release time, then id, both descending). So
        // the video, published second, is tile 0.
        waitForFirst(tiles, R.id.tv_content_name, "原创i13视频");
        tap(row(tiles, 0));
        next(PostsMediaContentActivity.class);
        back();

        tap(original.findViewById(R.id.riv_topic_pic));
        TotalSearchResultActivity result = next(TotalSearchResultActivity.class);
        // A results screen reached from a topic shows the topic bar in place of the search bar.
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_topic_bar).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_search_bar).getVisibility());
        assertTrue(texts(result).contains("原创"));
        TabLayout tabs = result.findViewById(R.id.tabLayout);
        ViewPager pager = result.findViewById(R.id.viewPager);
        // Waits for all nine channel tabs; the first three are then checked by title.
        waitFor("channel tabs", () -> tabs.getTabCount() == 9);
        assertEquals(Arrays.asList("漫画", "手绘", "视频"), tabTitles(tabs).subList(0, 3));
        // Tab 0 holds comics only, so the video with the same tag must be absent there and is
        // expected on tab 2 instead.
        RecyclerView comics = tab(tabs, pager, 0).findViewById(R.id.swipe_target);
        waitForFirst(comics, R.id.tv_content_name, "原创i13漫画");
        assertFalse(rows(comics, R.id.tv_content_name).contains("原创i13视频"));
        waitForFirst((RecyclerView) tab(tabs, pager, 2).findViewById(R.id.swipe_target), R.id.tv_content_name, "原创i13视频");
        tap(result, R.id.ib_back);
        assertTrue(result.isFinishing());
    }

    /** With the backend out of reach each screen says what it could not get. */
    @Test
    public void unreachableBackendMessages() {
        // Set before launch, so every request fails and each screen must toast its own error text
        // as it loads.
        offline(true);
        MainActivity main = launch();
        waitForToast("获取广告数据失败");
        tap(main, R.id.mrl_channel);
        waitForToast("获取数据失败");
        tap(main.findViewById(R.id.tv_channel_search));
        next(SearchActivity.class);
        waitForToast("获取标签失败");
    }
}
