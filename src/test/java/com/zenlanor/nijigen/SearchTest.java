/*
 * Tests search. Content is first published through the backend for a new user with i13-prefixed
 * words. The UI then searches from the channel tab or from a channel page, and the tests check
 * result lists, the empty state and the history tags. The helpers type a keyword and press the
 * button, wait for the nine channel tabs of the all-channel result screen and pick one, and return
 * a tab's list or the history tag view.
 */
package com.zenlanor.nijigen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.zenlanor.nijigen.activity.ChannelContentActivity;
import com.zenlanor.nijigen.activity.ChannelSearchResultActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.SearchActivity;
import com.zenlanor.nijigen.activity.TotalSearchResultActivity;

import org.junit.Test;

import java.util.Arrays;

import co.lujun.androidtagview.TagContainerLayout;

import static com.zenlanor.nijigen.Browse.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {
    static final String PHONE = "13713000003";

    /** Types a keyword and taps the button, which says "搜索" once there is text. */
    static void search(SearchActivity search, String keyword) {
        // The button's label changes once text is present. Asserting it first makes sure the tap
        // searches rather than closes.
        type(search, R.id.et_key_word, keyword);
        Button button = search.findViewById(R.id.btn_cancel);
        assertEquals("搜索", button.getText().toString());
        tap(button);
    }

    /** Channel tab i of the all-channel result screen. */
    static View page(TotalSearchResultActivity result, int i) {
        TabLayout tabs = result.findViewById(R.id.tabLayout);
        // The tabs come from a request, so the tab count is waited for before a page is selected.
        waitFor("channel tabs", () -> tabs.getTabCount() == 9);
        return tab(tabs, (ViewPager) result.findViewById(R.id.viewPager), i);
    }

    static RecyclerView results(TotalSearchResultActivity result, int i) {
        return page(result, i).findViewById(R.id.swipe_target);
    }

    static TagContainerLayout history(SearchActivity search) {
        return search.findViewById(R.id.id_history_tag);
    }

    /** Search from the channel tab: keyword results per channel (none: the empty picture); history newest first without repeats, kept after closing; hot tag results. */
    @Test
    public void keywordHistoryAndHotTag() {
        // Three posts share the keyword and the hot tag. The fourth has another word and no tag,
        // so it shows only in its own search.
        int me = signUp(PHONE);
        publish(me, 1, "i13搜索词 漫画A", "i13搜索词 漫画A", "i13热词", "i13/tile.png");
        publish(me, 1, "i13搜索词 漫画B", "i13搜索词 漫画B", "i13热词", "i13/tile.png");
        publish(me, 7, "i13搜索词 COS", "i13搜索词 COS", "i13热词", "i13/tile.png");
        publish(me, 1, "i13另一词", "i13另一词", "", "i13/tile.png");
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        tap(main.findViewById(R.id.tv_channel_search));
        SearchActivity search = next(SearchActivity.class);

        search(search, "i13搜索词");
        TotalSearchResultActivity result = next(TotalSearchResultActivity.class);
        assertEquals(View.GONE, result.findViewById(R.id.rl_topic_bar).getVisibility());
        assertEquals(Arrays.asList("i13搜索词"), texts(result.findViewById(R.id.ll_search_bar)).subList(0, 1));
        RecyclerView comics = results(result, 0);
        // Comic results are newest first, since B was published after A. The channel 7 post is
        // first on tab 6, and tab 2 shows the empty picture with the result area gone.
        waitFor("comics results", () -> rows(comics, R.id.tv_content_name).equals(Arrays.asList("i13搜索词 漫画B", "i13搜索词 漫画A")));
        waitForFirst(results(result, 6), R.id.tv_content_name, "i13搜索词 COS");
        View videos = page(result, 2);
        waitFor("empty picture", () -> videos.findViewById(R.id.iv_empty).getVisibility() == View.VISIBLE
                && videos.findViewById(R.id.fl_search_result).getVisibility() == View.GONE);
        tap(result, R.id.tv_key_word);
        back();
        assertEquals(Arrays.asList("i13搜索词"), history(search).getTags());

        search(search, "i13另一词");
        waitForFirst(results(next(TotalSearchResultActivity.class), 0), R.id.tv_content_name, "i13另一词");
        back();
        // History is newest first. Tapping the older entry searches it again and moves it to the
        // front without a second copy.
        assertEquals(Arrays.asList("i13另一词", "i13搜索词"), history(search).getTags());
        tap(history(search).getChildAt(1));
        waitForFirst(results(next(TotalSearchResultActivity.class), 0), R.id.tv_content_name, "i13搜索词 漫画B");
        back();
        assertEquals(Arrays.asList("i13搜索词", "i13另一词"), history(search).getTags());
        // Emptied text turns the button back into a close. Reopening search shows the same
        // history, so the history outlives the activity.
        type(search, R.id.et_key_word, "");
        tap(search, R.id.btn_cancel);
        assertTrue(search.isFinishing());
        back();
        tap(main.findViewById(R.id.tv_channel_search));
        search = next(SearchActivity.class);
        assertEquals(Arrays.asList("i13搜索词", "i13另一词"), history(search).getTags());

        TagContainerLayout hot = search.findViewById(R.id.id_hot_tag);
        waitFor("hot tags", () -> hot.getTags().contains("i13热词"));
        // The hot tag searches posts carrying that tag. The keyword bar shows the tag, and the
        // first result is the newest tagged post.
        tap(hot.getChildAt(hot.getTags().indexOf("i13热词")));
        result = next(TotalSearchResultActivity.class);
        assertEquals(Arrays.asList("i13热词"), texts(result.findViewById(R.id.ll_search_bar)).subList(0, 1));
        waitForFirst(results(result, 0), R.id.tv_content_name, "i13搜索词 漫画B");
    }

    /** Search from a channel page: results of that channel only; the keyboard's search key with no text asks for one. */
    @Test
    public void channelSearch() {
        int me = signUp(PHONE);
        publish(me, 1, "i13频道词 漫画", "i13频道词 漫画", "", "i13/tile.png");
        publish(me, 7, "i13频道词 COS", "i13频道词 COS", "", "i13/tile.png");
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        tap(row((RecyclerView) ChannelTest.section(main, 0).findViewById(R.id.rv_channel_menu), 0));
        tap(next(ChannelContentActivity.class), R.id.search);
        SearchActivity search = next(SearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_key_word);
        // The keyboard's search action with an empty field only shows a toast. With text it opens
        // the channel-only result screen, which lists the comic post but not the channel 7 one.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入关键字");
        keyword.setText("i13频道词");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChannelSearchResultActivity result = next(ChannelSearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.swipe_target);
        waitFor("results", () -> rows(list, R.id.tv_content_name).equals(Arrays.asList("i13频道词 漫画")));
    }
}
