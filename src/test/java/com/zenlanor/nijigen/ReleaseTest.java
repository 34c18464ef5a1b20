/*
 * Drives the app's post-release screens under Robolectric, then checks the backend through api
 * calls, so each test covers both what the user sees and what gets stored. Picture posts go
 * through ReleaseGraphicActivity and video posts through ReleaseMediaActivity; drafts go through
 * both screens plus MyDraftActivity. Every test logs in with its own number and later reads only
 * that user's content lists. The static helpers at the end find the add popup, the latest toast
 * image, list rows and dialog buttons, send a touch at a tag's cross, hash files and write
 * temporary media files for the picker to return.
 */
package com.zenlanor.nijigen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.MyDraftActivity;
import com.zenlanor.nijigen.activity.PicPreviewActivity;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.ReleaseGraphicActivity;
import com.zenlanor.nijigen.activity.ReleaseMediaActivity;
import com.zenlanor.nijigen.activity.SearchActivity;
import com.zenlanor.nijigen.activity.TotalSearchResultActivity;
import com.zenlanor.nijigen.activity.WorksActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import co.lujun.androidtagview.TagContainerLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseTest extends AppTest {

    /** A picture post with a chosen channel, cover, tags and pictures is published and found again. */
    @Test
    public void publishPicturePost() throws Exception {
        MainActivity main = login("13715000001");
        View popup = openAddPopup(main);
        // The hand-paint entry answers only with an image toast, so the popup is opened a second
        // time for the picture entry.
        tap(popup.findViewById(R.id.tv_add_hand_paint));
        assertEquals(R.drawable.toast_wait, imageToast());
        popup = openAddPopup(main);
        tap(popup.findViewById(R.id.tv_add_pic));
        ReleaseGraphicActivity release = next(ReleaseGraphicActivity.class);
        // Releasing an empty form checks the channel first. Once a channel is chosen, the missing
        // pictures are reported next, as an image toast rather than text.
        tap(release, R.id.btn_release);
        waitForToast("请选择频道");
        tap(release, R.id.ll_choose_channel);
        tap(row((RecyclerView) release.findViewById(R.id.rv_list), "漫画"));
        tap(release, R.id.btn_release);
        assertEquals(R.drawable.toast_add_pic_notice, imageToast());

        String a = picture("a"), b = picture("b"), c = picture("c");
        // The picker activity returns these three paths instead of asking the user. The single
        // cell of the empty grid is what opens it.
        PictureSelectorActivity.setTestPicks(Arrays.asList(a, b, c));
        RecyclerView pics = release.findViewById(R.id.rv_image);
        tap(pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic));
        next(PictureSelectorActivity.class);
        back();
        settle();
        // Three picked pictures plus one further cell make 4 items. Picture a sits in row 0, so
        // row 1 holds b and the preview opens on its page 1.
        assertEquals(4, pics.getAdapter().getItemCount());
        tap(pics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic));
        PicPreviewActivity preview = next(PicPreviewActivity.class);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getCurrentItem());
        // Setting b as the cover puts the cover label on row 1. Deleting row 0 then removes a,
        // which leaves b and c in that order.
        tap(preview, R.id.btn_set_cover);
        back();
        assertEquals(R.drawable.toast_add_pic_done, imageToast());
        assertTrue(texts(pics.findViewHolderForAdapterPosition(1).itemView).contains("封面"));
        tap(pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete_pic));

        type(release, R.id.et_title, "夏夜的烟火15");
        type(release, R.id.et_content, "两张烟火的画");
        // Adding a tag with an empty field only shows a toast. The tags then become 烟火15, 多余 and
        // the hot tag 夏日祭; tapping the cross of child 1 removes 多余 and leaves the expected two.
        tap(release, R.id.btn_add_tag);
        waitForToast("请输入标签内容");
        type(release, R.id.et_add_tag, "烟火15");
        tap(release, R.id.btn_add_tag);
        type(release, R.id.et_add_tag, "多余");
        tap(release, R.id.btn_add_tag);
        TagContainerLayout hot = release.findViewById(R.id.id_hot_tag);
        // Hot tags arrive from the backend after the screen opens, so the test waits for the entry
        // before looking up its index.
        waitFor("hot tags", () -> hot.getTags().contains("夏日祭"));
        tap(hot.getChildAt(hot.getTags().indexOf("夏日祭")));
        TagContainerLayout added = release.findViewById(R.id.id_add_tag);
        crossTap(added.getChildAt(1));
        assertEquals(Arrays.asList("烟火15", "夏日祭"), added.getTags());
        tap(release, R.id.btn_release);
        waitForToast("发布成功");
        assertTrue(release.isFinishing());
        back();

        // the backend holds the two pictures left in their order, the chosen one (b) as the cover
        int id = api("/content/list", "{\"userId\":" + NijigenApplication.getCurrentUserId() + "}").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("contentId").getAsInt();
        JsonObject post = api("/content/detail/" + id, "").getAsJsonObject();
        JsonArray media = post.getAsJsonArray("contentMediaList");
        assertEquals(2, media.size());
        assertTrue(media.get(0).getAsJsonObject().get("mediaPath").getAsString().endsWith(sha1(b)));
        assertTrue(media.get(1).getAsJsonObject().get("mediaPath").getAsString().endsWith(sha1(c)));
        assertTrue(post.get("titleImg").getAsString().endsWith(sha1(b)));
        // it shows in the author's works and opens
        tap(main, R.id.mrl_mine);
        tap(main, R.id.ll_mine_work);
        final WorksActivity works = next(WorksActivity.class);
        waitFor("works", () -> texts(works).contains("作品(1)") && texts(works).contains("夏夜的烟火15"));
        // The works row opens the detail screen, which also fills in title and text after opening.
        tap(row((RecyclerView) works.findViewById(R.id.swipe_target), "夏夜的烟火15"));
        final PostsContentActivity detail = next(PostsContentActivity.class);
        waitFor("detail", () -> texts(detail).containsAll(Arrays.asList("夏夜的烟火15", "两张烟火的画")));
        back();
        back();
        // and in search, under its channel's tab
        tap(main, R.id.mrl_channel);
        tap(main, R.id.tv_channel_search);
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.et_key_word, "夏夜的烟火15");
        // With text in the field, this button acts as the search button.
        tap(search, R.id.btn_cancel);
        final TotalSearchResultActivity found = next(TotalSearchResultActivity.class);
        // The all-channel result shows the post together with its channel name.
        waitFor("search result", () -> texts(found).contains("漫画") && texts(found).contains("夏夜的烟火15"));
    }

    /** A picture gone from storage before the upload: the post is reported failed and nothing is stored. */
    @Test
    public void failedUploadPublishesNothing() throws Exception {
        MainActivity main = login("13715000005");
        tap(openAddPopup(main).findViewById(R.id.tv_add_pic));
        ReleaseGraphicActivity release = next(ReleaseGraphicActivity.class);
        tap(release, R.id.ll_choose_channel);
        tap(row((RecyclerView) release.findViewById(R.id.rv_list), "手绘"));
        // The picker returns both paths while f still exists. Deleting it afterwards makes the
        // file vanish between choosing and uploading, and assertTrue confirms that the delete
        // happened.
        String gone = picture("f");
        PictureSelectorActivity.setTestPicks(Arrays.asList(picture("g"), gone));
        tap(((RecyclerView) release.findViewById(R.id.rv_image)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic));
        next(PictureSelectorActivity.class);
        back();
        assertTrue(new File(gone).delete());
        type(release, R.id.et_title, "消失的图15");
        type(release, R.id.et_content, "第二张没了");
        type(release, R.id.et_add_tag, "COS");
        tap(release, R.id.btn_add_tag);
        tap(release, R.id.btn_release);
        // The failure keeps the screen open for another try. The user's published total stays 0,
        // so the readable picture g was not stored as a post either.
        waitForToast("发布失败");
        assertFalse(release.isFinishing());
        assertEquals(0, api("/content/list", "{\"userId\":" + NijigenApplication.getCurrentUserId() + "}").getAsJsonObject().get("total").getAsInt());
    }

    /** A video post uploads with progress; a cancelled upload publishes nothing, and the next try does. */
    @Test
    public void publishVideoPost() throws Exception {
        MainActivity main = login("13715000002");
        tap(openAddPopup(main).findViewById(R.id.tv_add_video));
        ReleaseMediaActivity release = next(ReleaseMediaActivity.class);
        type(release, R.id.et_title, "舞蹈视频15");
        // The checks run title, then content, then video: with only a title the content is asked
        // for, and with content and a tag it is the video.
        tap(release, R.id.btn_release);
        waitForToast("请输入内容");
        type(release, R.id.et_content, "第一次投稿");
        type(release, R.id.et_add_tag, "舞蹈15");
        tap(release, R.id.btn_add_tag);
        tap(release, R.id.btn_release);
        waitForToast("请添加视频");
        PictureSelectorActivity.setTestPicks(Arrays.asList(video()));
        tap(release, R.id.iv_add_media);
        next(PictureSelectorActivity.class);
        back();
        assertEquals(View.VISIBLE, release.findViewById(R.id.tv_delete_video).getVisibility());

        // The click is made directly, and the latest dialog is taken to be the upload's
        // ProgressDialog, so it can be inspected while it is still showing.
        release.findViewById(R.id.btn_release).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The negative button cancels the upload, which is reported as failed and closes the
        // dialog. The second release reuses this same dialog object, which is why its progress
        // reads 100 after success.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("视频上传失败");
        assertFalse(progress.isShowing());
        tap(release, R.id.btn_release);
        waitForToast("发布成功");
        assertEquals(100, progress.getProgress());
        assertTrue(release.isFinishing());
        back();
        tap(main, R.id.mrl_mine);
        // The mine tab's work count shows 1. The stored post keeps the title and type 2 that the
        // video screen sends.
        waitFor("one work", () -> "1".equals(text(main, R.id.tv_work_num)));
        JsonObject post = api("/content/list", "{\"userId\":" + NijigenApplication.getCurrentUserId() + "}").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("舞蹈视频15", post.get("title").getAsString());
        assertEquals(2, post.get("type").getAsInt());
    }

    /** Leaving a release screen with input offers a draft; its checks come first, then the draft is saved. */
    @Test
    public void saveDrafts() throws Exception {
        MainActivity main = login("13715000003");
        tap(openAddPopup(main).findViewById(R.id.tv_add_pic));
        ReleaseGraphicActivity graphic = next(ReleaseGraphicActivity.class);
        type(graphic, R.id.et_title, "图文草稿15");
        tap(graphic, R.id.ll_choose_channel);
        tap(row((RecyclerView) graphic.findViewById(R.id.rv_list), "手绘"));
        // Pressing back with typed input opens a draft dialog. Its positive button still runs
        // checks, so a title and channel without content are refused with a toast and the screen
        // stays.
        graphic.onBackPressed();
        settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("大胆尝试的人才能存草稿哦"));
        tap(button(DialogInterface.BUTTON_POSITIVE));
        waitForToast("请添加内容");
        type(graphic, R.id.et_content, "还没画完");
        PictureSelectorActivity.setTestPicks(Arrays.asList(picture("d"), picture("e")));
        tap(((RecyclerView) graphic.findViewById(R.id.rv_image)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_pic));
        next(PictureSelectorActivity.class);
        back();
        type(graphic, R.id.et_add_tag, "未完15");
        tap(graphic, R.id.btn_add_tag);
        // With content, two pictures and a tag, the same path saves the draft and finishes the
        // screen.
        graphic.onBackPressed();
        tap(button(DialogInterface.BUTTON_POSITIVE));
        waitForToast("草稿保存成功");
        assertTrue(graphic.isFinishing());
        back();

        tap(openAddPopup(main).findViewById(R.id.tv_add_video));
        ReleaseMediaActivity media = next(ReleaseMediaActivity.class);
        type(media, R.id.et_title, "视频草稿15");
        type(media, R.id.et_content, "待剪辑");
        type(media, R.id.et_add_tag, "未完15");
        tap(media, R.id.btn_add_tag);
        // The video screen keeps the same order: the draft is refused without a video and saved
        // once one is picked.
        media.onBackPressed();
        tap(button(DialogInterface.BUTTON_POSITIVE));
        waitForToast("请添加视频");
        PictureSelectorActivity.setTestPicks(Arrays.asList(video()));
        tap(media, R.id.iv_add_media);
        next(PictureSelectorActivity.class);
        back();
        media.onBackPressed();
        tap(button(DialogInterface.BUTTON_POSITIVE));
        waitForToast("草稿保存成功");
        back();

        // status 0 selects drafts. The newest, the video draft, comes first with channelId 3 and
        // the 手绘 picture draft has 2. Without the status filter the published total is 0, so
        // drafts are not counted as posts.
        JsonArray drafts = api("/content/list", "{\"status\":0,\"userId\":" + NijigenApplication.getCurrentUserId() + "}").getAsJsonObject().getAsJsonArray("list");
        assertEquals(2, drafts.size());
        assertEquals("视频草稿15", drafts.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(3, drafts.get(0).getAsJsonObject().get("channelId").getAsInt());
        assertEquals(2, drafts.get(1).getAsJsonObject().get("channelId").getAsInt());
        assertEquals(0, api("/content/list", "{\"userId\":" + NijigenApplication.getCurrentUserId() + "}").getAsJsonObject().get("total").getAsInt());
    }

    /** Drafts are listed; two are edited and published (a picture and a video one), one published from its menu, one deleted. */
    @Test
    public void manageDrafts() throws Exception {
        MainActivity main = login("13715000004");
        int me = NijigenApplication.getCurrentUserId();
        // Each seed entry is name:channelId:extension. The loop splits it and posts a status 0
        // draft titled 草稿<name>15, with one media path built from the name's hashCode, which the
        // final checks rebuild the same way.
        for (String draft : new String[]{"丁:1:png", "丙:1:png", "乙:3:mp4", "甲:1:png"}) {
            String[] d = draft.split(":");
            api("/content/release", "{\"userId\":" + me + ",\"channelId\":" + d[1] + ",\"title\":\"草稿" + d[0] + "15\",\"txt\":\"" + d[0]
                    + "\",\"tags\":\"" + d[0] + "15\",\"status\":0,\"medias\":[{\"mediaPath\":\"seed/draft15" + d[0].hashCode() + "." + d[2] + "\"}]}");
        }
        tap(main, R.id.mrl_mine);
        tap(main, R.id.rl_draft);
        final MyDraftActivity drafts = next(MyDraftActivity.class);
        final RecyclerView list = drafts.findViewById(R.id.swipe_target);
        // Drafts load asynchronously, so the test waits until all four rows and the 甲 title are
        // shown.
        waitFor("four drafts", () -> list.getAdapter().getItemCount() == 4 && texts(drafts).contains("草稿甲15"));

        tap(row(list, "草稿甲15"));
        final ReleaseGraphicActivity edit = next(ReleaseGraphicActivity.class);
        final EditText title = edit.findViewById(R.id.et_title);
        // Editing a draft fills the form from the stored one, including the 漫画 channel of its
        // channelId 1 and its single tag.
        waitFor("draft loaded", () -> "草稿甲15".equals(title.getText().toString()) && texts(edit).contains("漫画"));
        assertEquals(Arrays.asList("甲15"), ((TagContainerLayout) edit.findViewById(R.id.id_add_tag)).getTags());
        // A cleared title makes release refuse with the title toast. Publishing with a new title
        // then drops the draft count from 4 to 3.
        title.setText("");
        tap(edit, R.id.btn_release);
        waitForToast("请添加标题");
        title.setText("定稿甲15");
        tap(edit, R.id.btn_release);
        waitForToast("发布成功");
        back();
        waitFor("three drafts", () -> list.getAdapter().getItemCount() == 3);
        tap(row(list, "草稿乙15"));
        // The mp4 draft opens the video screen with its stored video already in place, so release
        // succeeds without choosing a file.
        final ReleaseMediaActivity video = next(ReleaseMediaActivity.class);
        waitFor("video draft loaded", () -> video.findViewById(R.id.tv_delete_video).getVisibility() == View.VISIBLE);
        tap(video, R.id.btn_release);
        waitForToast("发布成功");
        back();
        waitFor("two drafts", () -> list.getAdapter().getItemCount() == 2);

        // the upper draft is published and the lower one deleted before the app hears either answer
        row(list, "草稿丙15").findViewById(R.id.ib_menu).performClick();
        // The row's menu opens a dialog whose release entry publishes that draft directly, without
        // the edit screen.
        dialog().findViewById(R.id.tv_release).performClick();
        // The loop polls the backend directly for up to 5 seconds until the draft count is at most
        // 1, then pauses 300 ms more. Reaching the deadline only ends the wait and leaves any
        // failure to the later assertions.
        long end = System.currentTimeMillis() + 5000;
        while (api("/content/list", "{\"status\":0,\"userId\":" + me + "}").getAsJsonObject().get("total").getAsInt() > 1
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        row(list, "草稿丁15").findViewById(R.id.ib_menu).performClick();
        dialog().findViewById(R.id.tv_delete).performClick();
        waitForToast("删除草稿成功");
        // Deleting the last draft empties the list. The work count reaches 3: the two edited
        // drafts plus the one published from its menu.
        assertEquals(0, list.getAdapter().getItemCount());
        back();
        waitFor("three works", () -> "3".equals(text(main, R.id.tv_work_num)));
        // the edited ones keep their stored files: nothing was uploaded again
        JsonArray works = api("/content/list", "{\"userId\":" + me + "}").getAsJsonObject().getAsJsonArray("list");
        // Works are newest first: 丙, then 乙, then 甲. The covers end with the seeded paths, the
        // video's with the fixed suffix of the check, so no new file was stored.
        assertEquals("草稿丙15", works.get(0).getAsJsonObject().get("title").getAsString());
        JsonObject v = works.get(1).getAsJsonObject(), g = works.get(2).getAsJsonObject();
        assertEquals("草稿乙15", v.get("title").getAsString());
        assertTrue(v.get("titleImg").getAsString().endsWith("seed/draft15" + "乙".hashCode() + ".mp4?vframe/jpg/offset/2/w/480/800"));
        assertEquals("定稿甲15", g.get("title").getAsString());
        assertTrue(g.get("titleImg").getAsString().endsWith("seed/draft15" + "甲".hashCode() + ".png"));
    }

    /**
     * Taps the add button and returns the content view of the newest popup window known to the
     * application's shadow, failing if that popup is not showing.
     */
    static View openAddPopup(MainActivity main) {
        tap(main, R.id.ib_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The picture on the latest image-only toast. */
    static int imageToast() {
        // Reads the icon view of the latest toast and returns the resource id its drawable was
        // created from, so callers compare it with R.drawable ids.
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.iv_pic);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row must be laid out on screen. When nothing
        // matches, the error lists every text of the list to show what was there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A touch on the right end of a tag, where its cross is. */
    static void crossTap(View tag) {
        long t = SystemClock.uptimeMillis();
        // The point lies 2 px inside the right padding at half height. Down and up are sent at
        // that same point 50 ms apart, and settle lets the removal run.
        float x = tag.getWidth() - tag.getPaddingRight() - 2, y = tag.getHeight() / 2f;
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A button of the latest alert dialog (a support-library one or a platform one). */
    static Button button(int which) {
        // Support-library and platform AlertDialog share no getButton, so the latest dialog is
        // cast to whichever class it is.
        Dialog dialog = dialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /**
     * Hashes the whole file and writes each byte as two lowercase hex digits, 40 characters for a
     * SHA-1 digest, to match the suffix of stored media paths.
     */
    static String sha1(String path) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(path)))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    /** A video file of 600 KB: more than two upload chunks. */
    static String video() throws Exception {
        File f = File.createTempFile("video15", ".mp4");
        // Random bytes give every call different content.
        byte[] bytes = new byte[600 * 1024];
        new java.util.Random().nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /** A small real PNG file, unique by its name. */
    static String picture(String name) throws Exception {
        File f = File.createTempFile("pic15" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
            // The fixed decoded bytes are followed by the name and System.nanoTime. Two calls,
            // even with the same name, therefore give different contents and different SHA-1
            // values.
            out.write((name + System.nanoTime()).getBytes("UTF-8"));
        }
        return f.getPath();
    }
}
