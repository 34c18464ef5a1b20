/*
 * Exercises logout and social-account binding on the Settings screen through AppTest's helpers,
 * against the in-process backend. Each test logs in with its own phone number. It reaches Settings
 * through the Mine tab and asserts on texts and switch states once the server's answers have run
 * on the main looper. Screens come and go through next and back, which keep AppTest's screen stack
 * in step with the app.
 */
package com.zenlanor.nijigen;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.SettingsActivity;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account part of Settings, and the push alias at logout. */
public class AccountTest extends AppTest {

    /** "cancel" keeps the login; "confirm" ends it here and on the server, and drops the push alias. */
    @Test
    public void logoutEndsTheLogin() {
        MainActivity main = login("13711000501");
        // The token is kept so it can be written back after logout, to show that the server no
        // longer accepts it.
        String token = (String) SpUtils.get(main, ApiEndpoints.getTokenKey(), "");
        SettingsActivity settings = settings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_exit).getVisibility());
        tap(settings, R.id.btn_exit);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退出当前账号？"));
        // The negative button must leave the login in place, which the still-positive user id
        // confirms.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(NijigenApplication.getCurrentUserId() > 0);
        tap(settings, R.id.btn_exit);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("退出成功");
        assertTrue(settings.isFinishing());
        assertEquals(-1, NijigenApplication.getCurrentUserId());
        assertNull(PushAgent.getInstance(main).getAlias());
        assertEquals("", SpUtils.get(main, ApiEndpoints.getTokenKey(), ""));
        // Settings has finished itself, so back pops it and resumes MainActivity, whose Mine tab
        // must now show the logged-out layout.
        back();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mine_none).getVisibility());
        // the old token no longer logs in at the next start
        SpUtils.put(main, ApiEndpoints.getTokenKey(), token);
        launch();
        assertEquals(-1, NijigenApplication.getCurrentUserId());
    }

    /** Bind WeChat and QQ with the switches, see both bound when Settings opens again, unbind WeChat. */
    @Test
    public void bindAndUnbindWeixinAndQq() {
        UMShareAPI.setTestAccount(SHARE_MEDIA.WEIXIN, Collections.singletonMap("uid", "wx-i11-601"));
        UMShareAPI.setTestAccount(SHARE_MEDIA.QQ, Collections.singletonMap("uid", "qq-i11-601"));
        MainActivity main = login("13711000601");
        SettingsActivity settings = settings(main);
        flip(settings, R.id.sw_weixin, R.id.tv_weixin_status, "已绑定");
        flip(settings, R.id.sw_qq, R.id.tv_qq_status, "已绑定");
        ((SwitchCompat) settings.findViewById(R.id.sw_weibo)).performClick();
        assertNotNull(ShadowToast.getLatestToast().getView()); // the "coming soon" picture
        back();

        // A fresh SettingsActivity reads the bindings from the server, so a bound state here
        // cannot be left over from the previous screen.
        settings = settings(main);
        bound(settings, R.id.sw_weixin, R.id.tv_weixin_status, true);
        bound(settings, R.id.sw_qq, R.id.tv_qq_status, true);
        flip(settings, R.id.sw_weixin, R.id.tv_weixin_status, "未绑定");
        back();

        settings = settings(main);
        bound(settings, R.id.sw_qq, R.id.tv_qq_status, true);
        bound(settings, R.id.sw_weixin, R.id.tv_weixin_status, false);
    }

    /**
     * Goes from the main screen to Settings by tapping the Mine tab, then its settings row. next
     * waits for the SettingsActivity intent and pushes the new screen.
     */
    private static SettingsActivity settings(MainActivity main) {
        tap(main, R.id.mrl_mine);
        tap(main, R.id.rl_setting);
        return next(SettingsActivity.class);
    }

    /** A person flips the switch; the status beside it follows the server's answer. */
    private static void flip(SettingsActivity settings, int switchId, int statusId, final String status) {
        ((SwitchCompat) settings.findViewById(switchId)).performClick();
        // The label is read again on every waitFor pass, because its text changes only when the
        // server's answer reaches the main looper.
        final TextView label = settings.findViewById(statusId);
        waitFor(status, () -> status.equals(label.getText().toString()));
    }

    /**
     * Bound is confirmed by waiting for 已绑定 to appear. Unbound cannot be waited for, because 未绑定
     * may already be the text before the answer arrives, so it lets the screen settle and then
     * asserts. In both cases the switch must match.
     */
    private static void bound(SettingsActivity settings, int switchId, int statusId, boolean bound) {
        final TextView label = settings.findViewById(statusId);
        if (bound) {
            waitFor("bound", () -> "已绑定".equals(label.getText().toString()));
        } else {
            settle();
            assertEquals("未绑定", label.getText().toString());
        }
        assertEquals(bound, ((SwitchCompat) settings.findViewById(switchId)).isChecked());
    }
}
