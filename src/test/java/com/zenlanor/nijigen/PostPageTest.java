/*
 * Exercises a single post's pages, with picture posts on PostsContentActivity and video posts on
 * PostsMediaContentActivity, against backend-seeded authors, posts and comments. Each test opens a
 * post from the main screen by its title and acts on it. It then checks the screen and the toasts
 * and, where it matters, the backend's view of likes, collections and comments. Actions that need
 * a user go through signInFor at their first tap. Some tests then take the post down or go offline
 * to check the failure paths.
 */
package com.zenlanor.nijigen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.activity.ReportActivity;
import com.zenlanor.nijigen.activity.TotalSearchResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostPageTest extends PostsBase {

    /** A picture post from a topic tile: text, pictures, tags, comments and a reply; preview; tag search; a post gone meanwhile. */
    @Test
    public void picturePost() {
        int author = user(phone(), "画师小林");
        int reader = user(phone(), "读者阿青");
        int post = publish(author, 1, "樱花小径", "春天的速写。", "原创,春日", "i14/sakura1.png", "i14/sakura2.png");
        // The inner call posts the reader's top-level comment and returns its id, which becomes
        // the parent of the author's reply.
        comment(author, post, "谢谢喜欢", comment(reader, post, "真好看", 0));
        MainActivity main = launch();
        PostsContentActivity page = open(main, "樱花小径", PostsContentActivity.class);
        RecyclerView list = page.findViewById(R.id.swipe_target);
        assertEquals(6, list.getAdapter().getItemCount()); // text, 2 pictures, tags, 2 comments
        assertTrue(texts(page).containsAll(asList("画师小林", "樱花小径", "春天的速写。")));
        // Tags and comments sit below the pictures, so the list is scrolled down before their
        // texts are read.
        scrollDown(list);
        assertTrue(texts(page).containsAll(asList("原创", "春日", "读者阿青", "1楼", "真好看", "2楼", "谢谢喜欢", "回复：读者阿青")));

        // Position 2 is the second picture, so the preview opens on picture 2 of 2.
        list.scrollToPosition(2);
        settle();
        tap(list.findViewHolderForAdapterPosition(2).itemView);
        PictureExternalPreviewActivity preview = next(PictureExternalPreviewActivity.class);
        assertTrue(texts(preview).contains("2/2"));
        back();
        scrollDown(list);
        // Tapping a tag opens the search results for that tag.
        tapText(page, "春日");
        assertTrue(texts(next(TotalSearchResultActivity.class)).contains("春日"));
        back();
        back();

        // Deleted while the main screen still lists it, the post opens but its details fail to
        // load, and a toast says so.
        api("/content/delete/1/" + post, "");
        tapText(main, "樱花小径");
        next(PostsContentActivity.class);
        waitForToast("获取内容详情失败");
    }

    /** Like a picture post and a video post (logged out: login first); a video can't be liked twice. */
    @Test
    public void like() {
        int author = user(phone(), "晚风");
        int picture = publish(author, 1, "晚霞", "天边的颜色。", "原创", "i14/glow.png");
        int video = publish(author, 3, "雨夜", "窗外的雨。", "原创", "i14/rain.mp4");
        MainActivity main = launch();
        PostsContentActivity page = open(main, "晚霞", PostsContentActivity.class);
        signInFor(page, R.id.ib_action_up);
        int me = NijigenApplication.getCurrentUserId();
        // After signing in from this button, the like is tapped as the signed-in user, and the
        // icon changes once the backend answers.
        tap(page, R.id.ib_action_up);
        waitFor("the like", () -> icon(page, R.id.ib_action_up) == R.drawable.action_uped);
        back();
        PostsMediaContentActivity player = open(main, "雨夜", PostsMediaContentActivity.class);
        tap(player, R.id.ib_action_up);
        waitFor("the like", () -> icon(player, R.id.ib_action_up) == R.drawable.action_uped);
        back();
        PostsMediaContentActivity again = open(main, "雨夜", PostsMediaContentActivity.class);
        // Reopened, the video page loads its liked state from the backend, and a second like is
        // refused with a toast.
        assertEquals(R.drawable.action_uped, icon(again, R.id.ib_action_up));
        tap(again, R.id.ib_action_up);
        assertEquals("不能重复点赞", toast());
        // The backend agrees for both posts: liked by me with one like each, so the refused tap
        // added none.
        for (int post : new int[]{picture, video}) {
            assertTrue(detail(post, me).get("up").getAsBoolean());
            assertEquals(1, detail(post, me).get("ups").getAsInt());
        }
    }

    /** Collect a picture post and a video post, then uncollect the video; the icons follow the server; a post taken down. */
    @Test
    public void collect() {
        int author = user(phone(), "青柠");
        int lemon = publish(author, 1, "柠檬汽水", "夏天的味道。", "原创", "i14/lemon.png");
        publish(author, 3, "蝉鸣", "树下录的。", "原创", "i14/cicada.mp4");
        MainActivity main = launch();
        PostsContentActivity page = open(main, "柠檬汽水", PostsContentActivity.class);
        signInFor(page, R.id.ib_action_collection);
        int me = NijigenApplication.getCurrentUserId();
        tap(page, R.id.ib_action_collection);
        waitFor("collected", () -> icon(page, R.id.ib_action_collection) == R.drawable.action_collected);
        back();
        PostsMediaContentActivity player = open(main, "蝉鸣", PostsMediaContentActivity.class);
        tap(player, R.id.ib_action_collection);
        waitFor("collected", () -> icon(player, R.id.ib_action_collection) == R.drawable.action_collected);
        tap(player, R.id.ib_action_collection);
        // The second tap on the video undoes the collect, and the icon returns to the uncollected
        // drawable.
        waitFor("uncollected", () -> icon(player, R.id.ib_action_collection) == R.drawable.action_collection);
        back();
        // Reopening each page shows the state loaded from the backend, which the collections list
        // fetched right after also confirms.
        assertEquals(R.drawable.action_collection, icon(open(main, "蝉鸣", PostsMediaContentActivity.class), R.id.ib_action_collection));
        back();
        PostsContentActivity page2 = open(main, "柠檬汽水", PostsContentActivity.class);
        assertEquals(R.drawable.action_collected, icon(page2, R.id.ib_action_collection));
        String collections = api("/content/collections/" + me, "{}").toString();
        assertTrue(collections.contains("柠檬汽水") && !collections.contains("蝉鸣"));
        api("/content/delete/1/" + lemon, ""); // the author takes the post down meanwhile
        tap(page2, R.id.ib_action_collection);
        // The uncollect tap on the removed post fails with a toast.
        waitForToast("取消收藏失败");
    }

    /** Share without a login, after allowing the permissions asked for: success, cancel, no app; the video page's words. */
    @Test
    public void share() {
        int author = user(phone(), "旅人");
        publish(author, 1, "古镇", "石板路。", "原创", "i14/town.png");
        publish(author, 3, "古镇夜景", "灯笼。", "原创", "i14/town.mp4");
        UMShareAPI.setTestShareResult(SHARE_MEDIA.WEIXIN, true);
        UMShareAPI.setTestShareResult(SHARE_MEDIA.QQ, false);
        MainActivity main = launch();
        PostsContentActivity page = open(main, "古镇", PostsContentActivity.class);
        tap(page, R.id.ib_action_share);
        // The share tap first asks for permissions; the test grants them and replies with all
        // zeros, since PackageManager.PERMISSION_GRANTED is 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        String[] expected = {"分享成功啦", "分享取消了", "分享失败了"};
        // Traced with the listed order: tap 1 picks WEIXIN, set to succeed; tap 2 picks QQ, set to
        // fail, which shows as cancelled; tap 3 picks QZONE, which has no test result and fails.
        int[] board = {2, 0, 1}; // QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
        for (int i = 0; i < 3; i++) {
            // The first dialog came from the permission result, so later rounds need a fresh share
            // tap.
            if (i > 0) {
                tap(page, R.id.ib_action_share);
            }
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(board[i]);
            assertEquals(expected[i], toast());
        }
        back();
        PostsMediaContentActivity player = open(main, "古镇夜景", PostsMediaContentActivity.class);
        tap(player, R.id.ib_action_share);
        // Item 2 is WEIXIN again, and the video page words its success toast differently.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("分享成功了", toast());
        back();
        // no answer from the server: a share tap on a post that did not load does nothing
        offline(true);
        // With no backend the post does not load, and the share tap must then do nothing and not
        // throw.
        tap(open(main, "古镇", PostsContentActivity.class), R.id.ib_action_share);
        back();
        tap(open(main, "古镇夜景", PostsMediaContentActivity.class), R.id.ib_action_share);
    }

    /** A blank comment can't be sent; a comment on a picture post (login first), a reply on a video post. */
    @Test
    public void commentAndReply() {
        int author = user(phone(), "山风");
        int reader = user(phone(), "路人甲");
        publish(author, 1, "远山", "雾里的山。", "原创", "i14/hill.png");
        int video = publish(author, 3, "溪流", "水声。", "原创", "i14/creek.mp4");
        comment(reader, video, "在哪拍的", 0);
        MainActivity main = launch();
        PostsContentActivity page = open(main, "远山", PostsContentActivity.class);
        EditText input = page.findViewById(R.id.et_comment);
        input.setText("   ");
        // Whitespace alone keeps the send button hidden; real text shows it.
        assertEquals(View.GONE, page.findViewById(R.id.btn_commit).getVisibility());
        input.setText("好有意境");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_commit).getVisibility());
        signInFor(page, R.id.btn_commit);
        tap(page, R.id.btn_commit);
        waitForToast("评论成功");
        waitFor("the comment", () -> {
            scrollDown(page.findViewById(R.id.swipe_target));
            return texts(page).contains("好有意境");
        });
        // A sent comment clears the input box.
        assertEquals("", input.getText().toString());
        back();

        PostsMediaContentActivity player = open(main, "溪流", PostsMediaContentActivity.class);
        scrollDown(player.findViewById(R.id.swipe_target));
        // Tapping an existing comment makes the next comment a reply to it, named in the input's
        // hint.
        tapText(player, "在哪拍的");
        EditText reply = player.findViewById(R.id.et_comment);
        assertEquals("回复路人甲:", reply.getHint().toString());
        reply.setText("山里的小溪");
        tap(player, R.id.btn_commit);
        waitForToast("评论成功");
        String comments = api("/comment/list/" + video, "{\"pageNum\":1}").toString();
        // The backend stores the reply with its parent comment nested under pcomment.
        assertTrue(comments.contains("山里的小溪") && comments.contains("\"pcomment\":{\"commentId\""));
        waitFor("the reply", () -> {
            scrollDown(player.findViewById(R.id.swipe_target));
            return texts(player).containsAll(asList("2楼", "山里的小溪", "回复：路人甲"));
        });
    }

    /** Report someone's comment with a reason from the server (none chosen: a message); one's own comment has no report. */
    @Test
    public void reportComment() {
        int author = user(phone(), "小满");
        int spammer = user(phone(), "广告君");
        int post = publish(author, 1, "麦田", "风吹麦浪。", "原创", "i14/wheat.png");
        comment(spammer, post, "加我领福利", 0);
        MainActivity main = login(phone());
        // My own comment is posted through the backend after the login, so it lands after the
        // spammer's: after the text, picture and tags, position 3 is the spammer's and 4 is mine.
        comment(NijigenApplication.getCurrentUserId(), post, "拍得真好", 0);
        PostsContentActivity page = open(main, "麦田", PostsContentActivity.class);
        RecyclerView list = page.findViewById(R.id.swipe_target);
        scrollDown(list);
        tap(list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_report)); // own comment: nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_report));
        Activity report = next(ReportActivity.class);
        // The reasons come from the server and load after the screen opens.
        waitFor("the reasons", () -> texts(report).containsAll(asList("色情低俗", "广告", "辱骂", "其他")));
        tap(report, R.id.btn_report);
        assertEquals("请选择举报原因", toast());
        // withText finds the views showing that text; the first one is the reason's radio button.
        withText(report.getWindow().getDecorView(), "广告").get(0).performClick(); // a radio button
        settle();
        // Clearing the toast record lets the wait below see only the report's own toast.
        ShadowToast.reset();
        tap(report, R.id.btn_report);
        waitFor("the report", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);
        // The report screen stays open after the report's toast.
        assertFalse(report.isFinishing());
    }
}
