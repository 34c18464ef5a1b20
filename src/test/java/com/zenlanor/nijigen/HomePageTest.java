/*
 * Drives the author's home page end to end. The backend is seeded with an author who has three
 * works in different channels and one existing fan, and the page is opened from a post's author
 * avatar. The test then checks the profile, the counts, the channel filter, the end of paging, and
 * follow and unfollow, against both the screen and the backend. The channel chosen before signing
 * in must survive the sign-in, so the steps run in this order: filter, sign in, follow, unfollow,
 * open a work.
 */
package com.zenlanor.nijigen;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.MyHomePageActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends PostsBase {

    /** The author's home page from a post: profile, counts, works by channel (kept on return), follow (login first) and unfollow, a work opens. */
    @Test
    public void homePage() {
        int author = user(phone(), "小鹿");
        int fan = user(phone(), "粉丝一号");
        // This follow by the fan gives the author one fan before the page opens, so the counts
        // read 0 follows, 1 fan and 3 works; after the test's own follow the backend count becomes
        // 2.
        api("/user/care", "{\"userId\":" + fan + ",\"careUserId\":" + author + "}");
        publish(author, 7, "COS返图", "漫展那天。", "COS", "i14/cos.png");
        publish(author, 3, "舞蹈视频", "练习室。", "原创", "i14/dance.mp4");
        publish(author, 1, "四格漫画", "日常。", "原创", "i14/comic.png");
        MainActivity main = launch();
        PostsContentActivity post = open(main, "四格漫画", PostsContentActivity.class);
        tap(post, R.id.civ_author_head);
        MyHomePageActivity home = next(MyHomePageActivity.class);
        waitFor("the profile and works", () -> texts(home).containsAll(
                asList("小鹿", "杭州", "白羊座", "小鹿的签名", "四格漫画", "舞蹈视频", "COS返图")));
        assertEquals(asList("0", "1", "3"), asList(text(home, R.id.tv_care_num), text(home, R.id.tv_fans_num), text(home, R.id.tv_work_num)));

        tap(home, R.id.tv_menu);
        // The channel menu is a popup window, so its choice is tapped in the latest popup's
        // content view rather than in the activity.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "COS");
        waitFor("the COS works", () -> !texts(home).contains("四格漫画"));
        assertTrue(texts(home).contains("COS返图"));
        assertEquals(asList("COS", "1"), asList(text(home, R.id.tv_menu), text(home, R.id.tv_work_num)));
        // With the only COS work already shown, pulling past the end loads nothing more and the
        // page reports that everything is loaded.
        Browse.pull(home.findViewById(R.id.refreshLayout), true);
        assertEquals("已加载全部", toast());

        signInFor(home, R.id.btn_care); // back on the page: still the COS works
        waitFor("the works again", () -> texts(home).contains("COS返图"));
        assertFalse(texts(home).contains("四格漫画"));
        assertEquals("关注", text(home, R.id.btn_care));
        tap(home, R.id.btn_care);
        waitFor("followed", () -> "已关注".equals(text(home, R.id.btn_care)));
        assertEquals(2, api("/user/count/" + author, "").getAsJsonObject().get("fans").getAsInt());
        tap(home, R.id.btn_care);
        waitFor("unfollowed", () -> "关注".equals(text(home, R.id.btn_care)));
        // The unfollow is also checked on the backend: the author's home page, as seen by the
        // signed-in user, no longer has care set.
        assertFalse(api("/user/homepage", "{\"userId\":" + author + ",\"myUserId\":" + NijigenApplication.getCurrentUserId() + "}")
                .getAsJsonObject().get("care").getAsBoolean());
        tapText(home, "COS返图");
        next(PostsContentActivity.class);
        loaded();
    }
}
