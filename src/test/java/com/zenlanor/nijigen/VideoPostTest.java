/*
 * Checks video and picture post pages against the backend's own state. videoPost() follows related
 * videos, including one deleted in the meantime. followAuthor() toggles following through btn_care
 * and reads the care flag back with detail(). Users and posts are made before launch(), so the app
 * loads them on start.
 */
package com.zenlanor.nijigen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.jzvd.JZVideoPlayerStandard;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoPostTest extends PostsBase {

    /** A video post from the channel tab: the player gets the video's URL, related videos open in turn; one gone meanwhile. */
    @Test
    public void videoPost() {
        int author = user(phone(), "阿峰");
        int reader = user(phone(), "小雨");
        int sea = publish(author, 3, "海边日落", "傍晚的海。", "旅行", "i14/sea.mp4");
        int stars = publish(author, 3, "星空延时", "一夜的星。", "夜景", "i14/stars.mp4");
        // Two tags in one string: Api.release splits it on commas and semicolons and adds each tag
        // once.
        int mist = publish(author, 3, "山间晨雾", "早上的山。", "旅行,原创", "i14/mist.mp4");
        comment(reader, mist, "好美", 0);
        for (int video : new int[] {sea, stars, mist}) { // liked, so they head the related lists whatever other tests posted
            for (int fan : new int[] {author, reader}) {
                // Each video gets two ups, worth 10 each in the hot sort Api uses for related
                // posts (ups × 10 + comments × 5 + views). That gives 20 for sea and stars, and 25
                // for mist with its one comment, before views.
                api("/content/up", "{\"userId\":" + fan + ",\"contentId\":" + video + "}");
            }
        }
        MainActivity main = launch();
        tap(main, R.id.mrl_channel);
        PostsMediaContentActivity page = open(main, "山间晨雾", PostsMediaContentActivity.class);
        JZVideoPlayerStandard player = page.findViewById(R.id.videoplayer);
        // The player URL is the backend base, then /static/, then the media key given to publish.
        assertEquals(server.baseUrl() + "/static/i14/mist.mp4", player.getUrl());
        player.play();
        assertTrue(player.isPlaying());
        assertTrue(texts(page).containsAll(asList("山间晨雾", "早上的山。", "旅行", "原创", "阿峰", "海边日落", "星空延时")));
        // Scrolling makes the list bind its later rows, which is where the comments are.
        scrollDown((RecyclerView) page.findViewById(R.id.swipe_target)); // the comments follow the related videos
        assertTrue(texts(page).containsAll(asList("好美", "1楼")));
        assertEquals(1, detail(mist, reader).get("views").getAsInt()); // this visit

        // Opens a second video page from the related list; page stays underneath for the retry
        // below.
        tapText(page, "海边日落");
        PostsMediaContentActivity related = next(PostsMediaContentActivity.class);
        loaded();
        assertEquals(server.baseUrl() + "/static/i14/sea.mp4", ((JZVideoPlayerStandard) related.findViewById(R.id.videoplayer)).getUrl());
        // Mist and stars are related to sea through the shared channel 3, and mist also through
        // the shared tag.
        assertTrue(texts(related).containsAll(asList("海边日落", "傍晚的海。", "山间晨雾", "星空延时")));
        back();
        loaded();
        // Deleted through the <type>/<id> path form. Api takes the last segment as the id and
        // marks the content deleted, so its page can no longer load.
        api("/content/delete/1/" + sea, "");
        // The related row is still on page, so opening it now must end in the detail error toast.
        tapText(page, "海边日落");
        next(PostsMediaContentActivity.class);
        waitForToast("获取内容详情失败");
    }

    /** Follow and unfollow the author from a picture post and from a video post (login first); no button on one's own post. */
    @Test
    public void followAuthor() {
        int author = user(phone(), "木木");
        int picture = publish(author, 1, "猫咪午睡", "阳光正好。", "原创", "i14/cat.png");
        int video = publish(author, 3, "猫咪跳跃", "一跃而起。", "原创", "i14/cat.mp4");
        MainActivity main = launch();
        PostsContentActivity page = open(main, "猫咪午睡", PostsContentActivity.class);
        // Following needs a login, which signInFor carries out starting from the follow button.
        signInFor(page, R.id.btn_care);
        int me = NijigenApplication.getCurrentUserId();
        followAndUnfollow(page, picture, me);
        back();
        PostsMediaContentActivity player = open(main, "猫咪跳跃", PostsMediaContentActivity.class);
        followAndUnfollow(player, video, me);
        // Left followed this time, so that reopening the post shows the label comes from the
        // server and not from the old page.
        tap(player, R.id.btn_care);
        waitFor("followed", () -> "已关注".equals(label(player)));
        back();
        assertEquals("已关注", label(open(main, "猫咪跳跃", PostsMediaContentActivity.class)));
        back();

        publish(me, 1, "我的猫", "自己拍的。", "原创", "i14/mine.png");
        // A fresh launch() makes the new post listed; on one's own post the follow button is
        // hidden.
        assertEquals(View.GONE, open(launch(), "我的猫", PostsContentActivity.class).findViewById(R.id.btn_care).getVisibility());
    }

    /** Follow, then unfollow: the label and the server's state each time. */
    static void followAndUnfollow(final Activity page, int post, int me) {
        // Must start unfollowed, so a follow left over from an earlier call fails here.
        assertEquals("关注", label(page));
        tap(page, R.id.btn_care);
        waitFor("followed", () -> "已关注".equals(label(page)));
        // Checked against the server, not just the label.
        assertTrue(detail(post, me).get("care").getAsBoolean());
        tap(page, R.id.btn_care);
        waitFor("unfollowed", () -> "关注".equals(label(page)));
        assertFalse(detail(post, me).get("care").getAsBoolean());
    }

    /** The follow button's label (the list rebinds the row, so it is looked up again). */
    static String label(Activity page) {
        return ((Button) page.findViewById(R.id.btn_care)).getText().toString();
    }
}
