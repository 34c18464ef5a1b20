/*
 * Tests the settings rows through the UI: cache clearing, feedback, the about screen and the user
 * agreement. openSettings reaches the screen through the mine tab. file writes a zero-filled file
 * of the given size, creating its parent folders. assertAgreement checks the title and text of the
 * agreement screen.
 */
package com.zenlanor.nijigen;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.nijigen.activity.AboutUsActivity;
import com.zenlanor.nijigen.activity.FeedbackActivity;
import com.zenlanor.nijigen.activity.LoginActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.ProtocolActivity;
import com.zenlanor.nijigen.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings rows: clear the cache, feedback, about us and the user agreement. */
public class SettingsTest extends AppTest {

    private static SettingsActivity openSettings(MainActivity main) {
        tap(main, R.id.mrl_mine);
        tap(main, R.id.rl_setting);
        return next(SettingsActivity.class);
    }

    private static File file(File dir, String name, int size) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The settings show the size of both cache folders; cancel keeps them, confirm empties them and shows 0KB. */
    @Test
    public void clearCache() throws IOException {
        // External storage is marked mounted so that the external cache folder exists and is
        // counted. 2048 + 1024 bytes then show as 3KB.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = launch();
        File inner = file(new File(main.getCacheDir(), "img"), "a.png", 2048);
        File outer = file(main.getExternalCacheDir(), "b.mp4", 1024);
        SettingsActivity settings = openSettings(main);
        TextView size = settings.findViewById(R.id.tvcache);
        assertEquals("3KB", size.getText().toString());

        tap(settings, R.id.rl_cache);
        // Cancel closes the dialog and leaves both files and the label unchanged.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(inner.exists() && outer.exists());
        assertEquals("3KB", size.getText().toString());

        tap(settings, R.id.rl_cache);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirm deletes both files and shows 0KB. A freshly opened settings screen also shows
        // 0KB, so the size is read from disk again.
        tap(dialog.findViewById(R.id.btn_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("0KB", size.getText().toString());
        assertFalse(inner.exists() || outer.exists());
        back();
        assertEquals("0KB", ((TextView) openSettings(main).findViewById(R.id.tvcache)).getText().toString());
    }

    /** Feedback needs a login; blank text is refused, then the text is sent and the screen closes. */
    @Test
    public void feedback() {
        SettingsActivity settings = openSettings(launch());
        // Without a login, feedback opens the login screen. Two backs leave login and settings
        // before the test logs in.
        tap(settings, R.id.rl_feedback);
        next(LoginActivity.class);
        back();
        back();

        settings = openSettings(login("13716000011"));
        tap(settings, R.id.rl_feedback);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.et_desc);
        // Whitespace-only text counts as blank: the toast is read at once and the screen stays
        // open.
        text.setText("  \n ");
        tap(feedback, R.id.btn_commit);
        assertEquals("请输入吐槽内容", toast());
        assertFalse(feedback.isFinishing());

        text.setText("希望能加夜间模式\n还有视频倍速");
        tap(feedback, R.id.btn_commit);
        waitForToast("吐槽成功");
        assertTrue(feedback.isFinishing());
    }

    /** About us shows the installed version; it and the settings row open the user agreement. */
    @Test
    public void aboutUsAndAgreement() throws Exception {
        MainActivity main = launch();
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        // The installed package info gets versionName 1.2.0, so About us can be checked for that
        // version with a v prefix.
        info.versionName = "1.2.0";
        shadowOf(main.getPackageManager()).installPackage(info);
        SettingsActivity settings = openSettings(main);
        tap(settings, R.id.rl_aboutus);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertEquals("v1.2.0", text(about, R.id.tv_version));
        tap(about, R.id.tv_user_protocol);
        assertAgreement(next(ProtocolActivity.class));
        back();
        back();
        tap(settings, R.id.rl_user_protocol);
        assertAgreement(next(ProtocolActivity.class));
    }

    private static void assertAgreement(ProtocolActivity protocol) {
        assertEquals("用户协议", text(protocol, R.id.toolbar_title));
        String text = text(protocol, R.id.tv_protocol);
        // The agreement text doubles as the failure message, so a mismatch prints what the screen
        // showed.
        assertTrue(text, text.startsWith("1. 接受条款") && text.contains("6. 免责声明"));
    }
}
