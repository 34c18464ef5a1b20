/*
 * Exercises the Mine tab's lists after seeding users, works, collections and follows through the
 * backend and logging in through the app. Each test opens a list from the Mine tab and waits for
 * its asynchronously loaded rows. It then taps rows and buttons and checks titles, counts and the
 * screens that open. Some tests go back and check that the Mine tab's counts follow the change.
 * Rows are found by text with ReleaseTest's row helper; careLabel reads a row's follow button, and
 * page reaches the list on a pager tab.
 */
package com.zenlanor.nijigen;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zenlanor.nijigen.activity.ActivitiesActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.MyCareActivity;
import com.zenlanor.nijigen.activity.MyFansActivity;
import com.zenlanor.nijigen.activity.MyHomePageActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.activity.WebviewActivity;
import com.zenlanor.nijigen.activity.WorksActivity;

import org.junit.Test;

import java.util.Arrays;

import static com.zenlanor.nijigen.ReleaseTest.button;
import static com.zenlanor.nijigen.ReleaseTest.dialog;
import static com.zenlanor.nijigen.ReleaseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** The Mine tab's lists: works, collections, follows, fans and activities, with two or three people. */
public class MineListsTest extends AppTest {

    /** My works are listed with their count, open by type, and one is deleted after a confirmation. */
    @Test
    public void myWorks() {
        int me = user("13715000011", "作者15");
        publish(me, 1, "作品图15", "作品图15的内容", "作品15", "i15/work.png");
        publish(me, 3, "作品视频15", "作品视频15的内容", "作品15", "i15/work.mp4");
        MainActivity main = login("13715000011");
        tap(main, R.id.mrl_mine);
        tap(main, R.id.ll_mine_work);
        final WorksActivity works = next(WorksActivity.class);
        final RecyclerView list = works.findViewById(R.id.swipe_target);
        // The title count and the row count arrive with the backend's answer, so both are waited
        // for together.
        waitFor("two works", () -> texts(works).contains("作品(2)") && list.getAdapter().getItemCount() == 2);
        // The video work opens the media page and the picture work opens the post page.
        tap(row(list, "作品视频15"));
        next(PostsMediaContentActivity.class);
        back();
        tap(row(list, "作品图15"));
        next(PostsContentActivity.class);
        back();
        // A long press on a work asks to delete it: cancel keeps both rows, and confirm removes
        // one and updates the title count.
        row(list, "作品图15").performLongClick();
        settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否删除该作品？"));
        tap(button(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "作品图15").performLongClick();
        settle();
        tap(button(DialogInterface.BUTTON_POSITIVE));
        waitFor("one work left", () -> texts(works).contains("作品(1)"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("作品视频15"));
        back();
        // Back on the Mine tab, the works count shown there drops to 1.
        waitFor("work count", () -> "1".equals(text(main, R.id.tv_work_num)));
    }

    /** Another person's posts I collected are listed with their count and open. */
    @Test
    public void myCollections() {
        int author = user("13715000012", "画师15");
        int first = publish(author, 7, "收藏甲15", "收藏甲15的内容", "收藏15", "i15/first.png");
        int second = publish(author, 1, "收藏乙15", "收藏乙15的内容", "收藏15", "i15/second.png");
        int me = user("13715000013", "收藏者15");
        // Two collects by this user give a collection count of 2 on the Mine tab and in the list's
        // title.
        api("/content/collect", "{\"userId\":" + me + ",\"contentId\":" + first + "}");
        api("/content/collect", "{\"userId\":" + me + ",\"contentId\":" + second + "}");
        MainActivity main = login("13715000013");
        tap(main, R.id.mrl_mine);
        waitFor("collection count", () -> "2".equals(text(main, R.id.tv_collection_num)));
        tap(main, R.id.ll_mine_collection);
        final WorksActivity collections = next(WorksActivity.class);
        final RecyclerView list = collections.findViewById(R.id.swipe_target);
        waitFor("two collections", () -> texts(collections).contains("收藏(2)") && list.getAdapter().getItemCount() == 2);
        tap(row(list, "收藏甲15"));
        final PostsContentActivity detail = next(PostsContentActivity.class);
        waitFor("the collected post", () -> texts(detail).contains("收藏甲15") && texts(detail).contains("画师15"));
    }

    /** The people I follow, counted in the title, and their posts; a person opens their home page. */
    @Test
    public void myFollows() {
        int a = user("13715000014", "关注甲15"), b = user("13715000015", "关注乙15");
        publish(a, 1, "甲的画15", "甲的画15的内容", "关注15", "i15/drawing.png");
        publish(b, 7, "乙的COS15", "乙的COS15的内容", "关注15", "i15/cos.png");
        int me = user("13715000016", "关注者15");
        api("/user/care", "{\"userId\":" + me + ",\"careUserId\":" + a + "}");
        api("/user/care", "{\"userId\":" + me + ",\"careUserId\":" + b + "}");
        MainActivity main = login("13715000016");
        tap(main, R.id.mrl_mine);
        tap(main, R.id.ll_mine_attention);
        final MyCareActivity care = next(MyCareActivity.class);
        final RecyclerView feed = care.findViewById(R.id.swipe_target);
        // The feed holds the followed people's posts, one row each; the second row is scrolled
        // into view before its text is checked.
        waitFor("follows", () -> texts(care).containsAll(Arrays.asList("我的关注(2)", "关注甲15", "关注乙15")) && feed.getAdapter().getItemCount() == 2);
        assertTrue(texts(feed).contains("乙的COS15"));
        feed.scrollToPosition(1);
        settle();
        assertTrue(texts(feed).contains("甲的画15"));
        tap(row(feed, "甲的画15"));
        next(PostsContentActivity.class);
        back();
        // The people themselves are in a separate list; tapping one opens that person's home page,
        // which shows them as followed.
        tap(row((RecyclerView) care.findViewById(R.id.rv_care_list), "关注甲15"));
        final MyHomePageActivity home = next(MyHomePageActivity.class);
        waitFor("home page", () -> texts(home).contains("关注甲15") && texts(home).contains("已关注"));
    }

    /** From my fans list I follow one back and unfollow another; each button says what holds, also after a refresh. */
    @Test
    public void myFans() {
        int a = user("13715000017", "粉丝甲15"), b = user("13715000018", "粉丝乙15");
        int me = user("13715000019", "博主15");
        api("/user/care", "{\"userId\":" + a + ",\"careUserId\":" + me + "}");
        api("/user/care", "{\"userId\":" + b + ",\"careUserId\":" + me + "}");
        api("/user/care", "{\"userId\":" + me + ",\"careUserId\":" + b + "}");
        MainActivity main = login("13715000019");
        tap(main, R.id.mrl_mine);
        waitFor("counts", () -> "2".equals(text(main, R.id.tv_fans_num)) && "1".equals(text(main, R.id.tv_attention_num)));
        tap(main, R.id.ll_mine_fans);
        MyFansActivity fans = next(MyFansActivity.class);
        final RecyclerView list = fans.findViewById(R.id.swipe_target);
        waitFor("two fans", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("关注", careLabel(list, "粉丝甲15"));
        assertEquals("已关注", careLabel(list, "粉丝乙15"));
        // Each row's button toggles the follow: a is followed back and b unfollowed, and each
        // label changes once the backend answers.
        tap(row(list, "粉丝甲15").findViewById(R.id.btn_care));
        waitFor("followed back", () -> "已关注".equals(careLabel(list, "粉丝甲15")));
        tap(row(list, "粉丝乙15").findViewById(R.id.btn_care));
        waitFor("unfollowed", () -> "关注".equals(careLabel(list, "粉丝乙15")));
        assertEquals("已关注", careLabel(list, "粉丝甲15"));
        // unfollowing 甲 on his home page: the list, pulled down, shows it on his row
        tap(row(list, "粉丝甲15"));
        MyHomePageActivity home = next(MyHomePageActivity.class);
        final Button care = home.findViewById(R.id.btn_care);
        waitFor("home page", () -> "已关注".equals(care.getText().toString()));
        tap(care);
        waitFor("unfollowed on the home page", () -> "关注".equals(care.getText().toString()));
        back();
        // A refresh pull reloads the rows, so a's button reads follow again after the unfollow
        // made on the home page.
        Browse.pull(fans.findViewById(R.id.refreshLayout), false);
        waitFor("refreshed", () -> "关注".equals(careLabel(list, "粉丝甲15")));
        // 21 fans are two pages; the second can't be had (no answer): the first stays shown
        for (int i = 0; i < 19; i++) {
            // The format gives numbers 13715100000 to 13715100018; together with a and b these
            // make 21 fans.
            api("/user/care", "{\"userId\":" + signUp(String.format("137151000%02d", i)) + ",\"careUserId\":" + me + "}");
        }
        Browse.pull(fans.findViewById(R.id.refreshLayout), false);
        // The refresh shows only the first page, 20 rows.
        waitFor("a page of 20", () -> list.getAdapter().getItemCount() == 20);
        offline(true);
        final RefreshLayout refresh = (RefreshLayout) fans.findViewById(R.id.refreshLayout);
        Browse.pull((View) refresh, true);
        // Offline, the load-more pull for the second page fails; the wait ends once loading stops,
        // and the list container stays visible with the first page.
        waitFor("the failed page", () -> !refresh.isLoading());
        assertEquals(View.VISIBLE, fans.findViewById(R.id.fl_fans).getVisibility());
        offline(false);
        back();
        // My follow count went 1, 2, 1, 0: b at the start, a followed back, b unfollowed, then a
        // unfollowed on the home page.
        waitFor("follows none now", () -> "0".equals(text(main, R.id.tv_attention_num)));
    }

    /**
     * Returns the label of the follow button in the row that row finds for name.
     */
    static String careLabel(RecyclerView list, String name) {
        return ((Button) row(list, name).findViewById(R.id.btn_care)).getText().toString();
    }

    /** All activities with their state; mine are those whose tag I posted under; one opens its page. */
    @Test
    public void activities() {
        // The post's tag matches one activity, which makes that activity appear under the second
        // tab.
        publish(user("13715000020", "祭典迷15"), 1, "祭典15", "祭典15的内容", "夏日祭", "i15/festival.png");
        MainActivity main = login("13715000020");
        tap(main, R.id.mrl_mine);
        tap(main, R.id.rl_activity);
        final ActivitiesActivity activities = next(ActivitiesActivity.class);
        final ViewPager pager = activities.findViewById(R.id.viewPager);
        waitFor("all activities", () -> page(pager, 0).getAdapter().getItemCount() == 2);
        // The first row shows the activity's period and its ongoing state.
        assertTrue(texts(activities).contains("2024.06.01-2099.12.31") && texts(activities).contains("进行中"));
        // The ended activity is the second row, scrolled into view before it is searched for; it
        // opens a post page.
        page(pager, 0).scrollToPosition(1);
        settle();
        tap(row(page(pager, 0), "已结束"));
        next(PostsContentActivity.class);
        back();
        Browse.tab((TabLayout) activities.findViewById(R.id.tabLayout), 1);
        waitFor("my activities", () -> page(pager, 1).getAdapter().getItemCount() == 1);
        // The ongoing activity opens in the web view, which loads its page path.
        tap(row(page(pager, 1), "进行中"));
        WebviewActivity web = next(WebviewActivity.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.rampageWebView)).getLastLoadedUrl().endsWith("/h5/summer.html"));
    }

    static RecyclerView page(ViewPager pager, int i) {
        // Takes fragment i from the pager adapter and finds its list; the fragment's view must
        // already exist, so that tab must have been created.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.swipe_target);
    }
}
