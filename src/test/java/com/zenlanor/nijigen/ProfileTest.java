/*
 * Tests for the Mine tab and the personal information screen, run against the backend through
 * AppTest's api. Each test signs up or logs in with its own phone number, opens the info screen
 * from the Mine tab and makes one kind of change. Each test then checks both the screen and the
 * stored user read by user(). Offline and test-city switches are process-wide, so each test sets
 * them back in a finally block or in the @After method.
 */
package com.zenlanor.nijigen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zenlanor.nijigen.activity.CityPickerActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.PersonalInformationActivity;
import com.zenlanor.nijigen.activity.UpdatePersonalInfoActivity;
import com.zenlanor.nijigen.adapter.CityPickerAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile on the Mine tab and its changes on the personal information screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * The located test city is process-wide, so clearing it after every test keeps one test's
     * location out of the next.
     */
    @After
    public void noCity() {
        AMapLocationClient.setTestCity(null);
    }

    /** The Mine tab shows the profile the backend holds and the counts of follows, fans, works and collections. */
    @Test
    public void mineTabShowsProfileAndCounts() {
        // The three accounts: me follows fan and other, fan follows me, so me has two follows and
        // one fan.
        int me = signUp("13712000010"), fan = signUp("13712000011"), other = signUp("13712000012");
        // Gender 2 gives the red girl icon asserted below; the birthday gives the sign the Mine
        // tab is expected to show.
        api("/user/update/" + me, "{\"nickname\":\"晴天\",\"signature\":\"画画的人\",\"gender\":2,\"birthday\":\"1995-07-20\",\"location\":\"杭州\"}");
        api("/user/care", "{\"userId\":" + fan + ",\"careUserId\":" + me + "}");
        api("/user/care", "{\"userId\":" + me + ",\"careUserId\":" + fan + "}");
        api("/user/care", "{\"userId\":" + me + ",\"careUserId\":" + other + "}");
        api("/content/release", "{\"userId\":" + me + ",\"channelId\":1,\"title\":\"作品\",\"txt\":\"正文\",\"status\":1}");
        api("/content/release", "{\"userId\":" + me + ",\"channelId\":1,\"title\":\"草稿\",\"txt\":\"正文\",\"status\":0}");
        // Collects content 1, which the backend is expected to hold already; that makes the
        // collection count 1.
        api("/content/collect", "{\"userId\":" + me + ",\"contentId\":1}");

        final MainActivity main = login("13712000010");
        // Counts arrive asynchronously, so the test waits on one of them before reading the rest.
        waitFor("the counts", () -> text(main, R.id.tv_attention_num).equals("2"));
        assertTrue(texts(main).containsAll(Arrays.asList("晴天", "巨蟹座", "杭州", "画画的人")));
        assertEquals("1", text(main, R.id.tv_fans_num));
        assertEquals("1", text(main, R.id.tv_work_num)); // the draft is not a work
        assertEquals("1", text(main, R.id.tv_collection_num));
        // In the relative compound drawables, index 2 is the end drawable beside the name.
        assertEquals(R.drawable.girl_red, shadowOf(((TextView) main.findViewById(R.id.user_name)).getCompoundDrawablesRelative()[2]).getCreatedFromResId());
    }

    /** A picked, cropped picture is uploaded, becomes the avatar and is shown; a cancelled pick changes nothing. */
    @Test
    public void avatarPickedUploadedAndShown() throws Exception {
        File red = image(Color.RED);
        MainActivity main = login("13712000020");
        final PersonalInformationActivity info = open(main);
        tap(info, R.id.rlHeadSetting);
        // No picks are set yet, so leaving the gallery is a cancelled pick and the avatar path
        // must stay the default.
        next(PictureSelectorActivity.class); // the person leaves the gallery without a pick
        back();
        assertTrue(user().get("picPath").getAsString().endsWith("/default_avatar.png"));

        // The test pick feeds one file path to the gallery, which returns it as the chosen
        // picture.
        PictureSelectorActivity.setTestPicks(Collections.singletonList(red.getPath()));
        tap(info, R.id.rlHeadSetting);
        next(PictureSelectorActivity.class);
        back();
        // Polls the pixel at the centre of the avatar until the loaded image is the one-colour red
        // file.
        waitFor("the new avatar", () -> centre(info, R.id.user_head) == Color.RED);
        // The stored path ends in head_ followed by 14 digits.
        assertTrue(user().get("picPath").getAsString().matches(".*/static/head_\\d{14}"));
        back();
        // Going back must refresh the Mine tab's avatar too, not just the info screen's.
        waitFor("the avatar on the Mine tab", () -> centre(main, R.id.user_head) == Color.RED);
    }

    /** The nickname is required and at most 15 characters; the saved one is shown. */
    @Test
    public void nicknameRequiredLimitedAndSaved() {
        MainActivity main = login("13712000030");
        PersonalInformationActivity info = open(main);
        String old = text(info, R.id.tv_nickname);
        tap(info, R.id.rl_nickname);
        UpdatePersonalInfoActivity edit = next(UpdatePersonalInfoActivity.class);
        assertEquals(Arrays.asList("更改昵称", old), Arrays.asList(text(edit, R.id.toolbar_title), text(edit, R.id.et_username)));
        // Three spaces count as empty, so the screen stays open with a toast.
        type(edit, R.id.et_username, "   ");
        tap(edit, R.id.btn_complete);
        assertEquals("请输入内容", toast());
        assertFalse(edit.isFinishing());

        // 17 characters are typed and the stored and shown nickname keeps the first 15: ten, then
        // five more.
        type(edit, R.id.et_username, "一二三四五六七八九十甲乙丙丁戊己庚");
        tap(edit, R.id.btn_complete);
        waitFor("the screen to close", edit::isFinishing);
        back();
        assertEquals("一二三四五六七八九十甲乙丙丁戊", text(info, R.id.tv_nickname));
        assertEquals("一二三四五六七八九十甲乙丙丁戊", user().get("nickname").getAsString());
    }

    /** The signature counts down from 30, keeps at most 30 characters and is saved. */
    @Test
    public void signatureCountsDownAndSaved() {
        MainActivity main = login("13712000040");
        PersonalInformationActivity info = open(main);
        tap(info, R.id.rl_signature);
        UpdatePersonalInfoActivity edit = next(UpdatePersonalInfoActivity.class);
        // For an empty signature the counter starts at the full 30.
        assertEquals(Arrays.asList("更改签名", "", "30"),
                Arrays.asList(text(edit, R.id.toolbar_title), text(edit, R.id.et_username), text(edit, R.id.tv_desc)));
        // The typed text is longer than 30 characters, so the field keeps 30 and the counter shows
        // 0.
        type(edit, R.id.et_username, "我是一个喜欢画画也喜欢看动画的人，每天都在画画，周末去漫展，也写小说");
        assertEquals(30, text(edit, R.id.et_username).length());
        assertEquals("0", text(edit, R.id.tv_desc));
        type(edit, R.id.et_username, "喜欢画画");
        // Four characters leave 30 - 4 = 26.
        assertEquals("26", text(edit, R.id.tv_desc));
        tap(edit, R.id.btn_complete);
        waitFor("the screen to close", edit::isFinishing);
        back();
        assertEquals("喜欢画画", text(info, R.id.tv_signature));
        assertEquals("喜欢画画", user().get("signature").getAsString());
        back();
        // The Mine tab reloads and shows the new signature after the info screen closes.
        waitFor("the Mine tab", () -> texts(main).contains("喜欢画画"));
    }

    /** The chosen gender is saved, styled, and shown again when the screen opens again. */
    @Test
    public void genderSavedAndShownAgain() {
        MainActivity main = login("13712000050");
        final PersonalInformationActivity info = open(main);
        tap(info, R.id.tv_gender_girl);
        // The chosen side turns red and the gender is stored as 2; the other side keeps textLight.
        waitFor("girl chosen", () -> colour(info, R.id.tv_gender_girl) == info.getResources().getColor(R.color.red));
        assertEquals(2, user().get("gender").getAsInt());
        back();
        PersonalInformationActivity again = open(main);
        assertEquals(info.getResources().getColor(R.color.red), colour(again, R.id.tv_gender_girl));
        assertEquals(info.getResources().getColor(R.color.textLight), colour(again, R.id.tv_gender_boy));
        tap(again, R.id.tv_gender_boy);
        // The boy side is blue when chosen, and the gender becomes 1.
        waitFor("boy chosen", () -> colour(again, R.id.tv_gender_boy) == info.getResources().getColor(R.color.blue));
        assertEquals(1, user().get("gender").getAsInt());
    }

    /** A picked birthday is saved; the screen opens again with it, also when the Mine tab could not reload. */
    @Test
    public void birthdayPickedAndScreenOpensAgain() {
        MainActivity main = login("13712000060");
        final PersonalInformationActivity info = open(main);
        // This label is shown while no birthday is set.
        assertEquals("秘密", text(info, R.id.tv_birthday));
        // Month 2 counts from 0, so this is March, labelled 1990-03-15 with zero padding.
        pickDate(info, 1990, 2, 15);
        waitFor("the label", () -> text(info, R.id.tv_birthday).equals("1990-03-15"));
        assertEquals("双鱼座", user().get("constellation").getAsString());

        // Offline only while leaving, so the Mine tab's reload fails and shows its toast; the
        // finally block restores the connection even if the wait fails.
        offline(true);
        try {
            back();
            waitForToast("获取失败");
        } finally {
            offline(false);
        }
        final PersonalInformationActivity again = open(main);
        assertEquals("1990-03-15", text(again, R.id.tv_birthday));
        // pickDate returns the picker's starting day unpadded as 1990-3-15, which proves it opened
        // on the stored birthday. Month 11 here is December.
        assertEquals("1990-3-15", pickDate(again, 2001, 11, 24)); // the picker opens on the saved day
        waitFor("the label", () -> text(again, R.id.tv_birthday).equals("2001-12-24"));
        back();
        // The Mine tab shows the sign for the new December birthday once it reloads.
        waitFor("the Mine tab", () -> texts(main).contains("摩羯座"));
    }

    /** The city comes from the location (after a failed try), the hot cities, the letter bar or the search. */
    @Test
    public void cityLocatedPickedOrSearched() {
        MainActivity main = login("13712000070");
        final PersonalInformationActivity info = open(main);
        CityPickerActivity picker = city(info);
        ListView all = picker.findViewById(R.id.listview_all_city);
        // Row 0 of the list is the location row; before any test city is set it shows the failure
        // text.
        View located = row(all, 0);
        assertTrue(texts(located).contains("定位失败"));
        AMapLocationClient.setTestCity("杭州市", "西湖区");
        tap(located.findViewById(R.id.layout_locate));
        // The row is read again after the retry because the list may rebind its row views.
        located = row(all, 0);
        // The test city was given with its suffix 杭州市 and is shown without it.
        assertTrue(texts(located).contains("杭州"));
        tap(located.findViewById(R.id.layout_locate));
        back();
        waitFor("the located city", () -> text(info, R.id.tv_location).equals("杭州"));

        picker = city(info);
        // Row 1 holds the hot city grid; its item 1 is expected to set the city 上海.
        GridView hot = row(picker.<ListView>findViewById(R.id.listview_all_city), 1).findViewById(R.id.gridview_hot_city);
        hot.performItemClick(hot, 1, 1);
        back();
        waitFor("the hot city", () -> text(info, R.id.tv_location).equals("上海"));

        picker = city(info);
        all = picker.findViewById(R.id.listview_all_city);
        View bar = picker.findViewById(R.id.side_letter_bar);
        // The bar is taken as 28 equal slots with two before A. L sits at slot 11, so 2 + 11 + 0.5
        // aims at the middle of its slot, e.g. y = 270 on a 560-pixel bar.
        float y = bar.getHeight() * (2 + 'L' - 'A' + 0.5f) / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
        settle();
        int first = all.getFirstVisiblePosition();
        CityPickerAdapter cities = (CityPickerAdapter) all.getAdapter();
        assertEquals("L", text(picker, R.id.tv_letter_overlay));
        // The first visible row starts with l and the row before it does not, so the list jumped
        // to the start of the L section. This needs first to be at least 1.
        assertTrue(cities.getCity(first).getPinyin().startsWith("l") && !cities.getCity(first - 1).getPinyin().startsWith("l"));

        EditText search = picker.findViewById(R.id.et_search);
        search.setText("xyz");
        settle();
        // A search with no match shows the empty view and its text.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        assertTrue(texts(picker).contains("没有找到该城市"));
        // Upper case GUI is expected to match pinyin that starts with gui.
        search.setText("GUI");
        settle();
        ListView found = picker.findViewById(R.id.listview_search_result);
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
        assertTrue(texts(found).containsAll(Arrays.asList("贵阳", "桂林")));
        // Uses the index of the text as the row position, which holds while each result row
        // carries one text.
        found.performItemClick(found, texts(found).indexOf("桂林"), 0);
        back();
        waitFor("the searched city", () -> text(info, R.id.tv_location).equals("桂林"));
        assertEquals("桂林", user().get("location").getAsString());
    }

    /** Without a connection, each profile change shows its own failure and keeps what was shown. */
    @Test
    public void changesOfflineShowTheirFailure() throws Exception {
        File red = image(Color.RED);
        MainActivity main = login("13712000080");
        final PersonalInformationActivity info = open(main);
        // Every change below runs offline; the finally block restores the connection for the
        // following tests.
        offline(true);
        try {
            tap(info, R.id.tv_gender_girl);
            waitForToast("性别修改失败");
            // A failed gender change keeps the unchosen textLight colour.
            assertEquals(info.getResources().getColor(R.color.textLight), colour(info, R.id.tv_gender_girl));
            pickDate(info, 1990, 2, 15);
            waitForToast("生日日期修改失败");
            assertEquals("秘密", text(info, R.id.tv_birthday));
            tap(info, R.id.rl_nickname);
            UpdatePersonalInfoActivity edit = next(UpdatePersonalInfoActivity.class);
            type(edit, R.id.et_username, "新名字");
            tap(edit, R.id.btn_complete);
            waitForToast("昵称修改失败");
            // A failed nickname save keeps the edit screen open.
            assertFalse(edit.isFinishing());
            back();
            // The pick is set before the tap so the gallery returns a file and the upload is
            // attempted.
            PictureSelectorActivity.setTestPicks(Collections.singletonList(red.getPath()));
            tap(info, R.id.rlHeadSetting);
            next(PictureSelectorActivity.class);
            back();
            waitForToast("更换头像失败");
        } finally {
            offline(false);
        }
    }

    private static PersonalInformationActivity open(MainActivity main) {
        // Taps the profile row on the Mine tab and takes the info screen it starts.
        tap(main, R.id.rl_mine_info);
        return next(PersonalInformationActivity.class);
    }

    private static CityPickerActivity city(PersonalInformationActivity info) {
        tap(info, R.id.rl_location);
        CityPickerActivity picker = next(CityPickerActivity.class);
        // Settles so the list rows are laid out before row() reads them.
        settle();
        return picker;
    }

    /** The list's row at a position, as the list shows it. */
    private static View row(ListView list, int position) {
        // getChildAt counts only laid-out children, so the index is the position minus the first
        // visible one. A row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the birthday picker, picks a day (month from 0) and confirms; the day the picker opened on. */
    private static String pickDate(PersonalInformationActivity info, int year, int month, int day) {
        tap(info, R.id.rl_birthday);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) shadowOf(dialog).getView();
        // Read before updateDate, so the returned text is the day the dialog opened on, with the
        // month shown from 1.
        String shown = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
        picker.updateDate(year, month, day);
        // Pressing the positive button confirms the pick, as a person would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return shown;
    }

    private static int colour(Activity a, int id) {
        // The current text colour is what marks the chosen gender.
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private static int centre(Activity a, int id) {
        ImageView view = a.findViewById(id);
        // Returns 0 until a bitmap is shown, e.g. while a placeholder is displayed, so a wait for
        // Color.RED keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A picture file of one colour, as the gallery holds. */
    private static File image(int colour) throws Exception {
        // A 64 by 64 opaque RGB image, so the picture read back has no transparency.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, colour);
            }
        }
        // A new temp file per call, written as PNG.
        File file = File.createTempFile("pick", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The logged-in user as the backend holds it. */
    private static JsonObject user() {
        // Reads the user whose id the app currently holds, so it follows whichever account the
        // test logged in.
        return api("/user/query/" + NijigenApplication.getCurrentUserId(), "").getAsJsonObject();
    }
}
