/*
 * Exercises login and registration through the real screens against the test server, which hands
 * back the SMS codes it sent. The phone test walks through the input checks, the code countdown
 * and a mismatching code before a good login, then reads what was saved in preferences and the
 * push alias. The WeChat test registers an unknown third-party account, logs out, and signs the
 * same account in again. The register test starts from the Mine tab. Helpers open the Mine tab,
 * fill in a phone number with its code, and read saved preferences with a default.
 */
package com.zenlanor.nijigen;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlanor.nijigen.activity.LoginActivity;
import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.RegisterActivity;
import com.zenlanor.nijigen.activity.SettingsActivity;
import com.zenlanor.nijigen.tools.SpUtils;
import com.zenlanor.nijigen.util.ApiEndpoints;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and registering by phone and by WeChat/QQ, and the push alias at login. */
public class LoginTest extends AppTest {

    /** The phone check, the code and its countdown, a wrong code, then the login and what it saves. */
    @Test
    public void phoneAndCodeLogin() {
        MainActivity main = openMine();
        tap(main, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        Button getCode = login.findViewById(R.id.btn_getcode);
        type(login, R.id.mobile, "1371100020"); // one digit short
        tap(getCode);
        assertEquals("请检查手机号码是否正确", toast());
        String phone = "13711000201";
        type(login, R.id.mobile, phone);
        tap(login, R.id.login);
        // Even a valid number is refused until a code has been entered.
        assertEquals("请输入验证码", toast());
        tap(getCode);
        waitForToast("短信已发送");
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s后可重新发送"));
        // Advancing the main looper by a full minute runs the countdown to its end, after which
        // the button is enabled again with its resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        String code = server.lastSmsCode(phone);
        // Changing only the first digit gives a code that surely differs: it becomes 9 unless it
        // already is 9, in which case it becomes 0, so "4821" turns into "9821" and "9821" into
        // "0821".
        type(login, R.id.code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        tap(login, R.id.login);
        waitForToast("手机号与验证码不匹配");
        type(login, R.id.code, code);
        tap(login, R.id.login);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        int id = NijigenApplication.getCurrentUserId();
        // The login saves the user id, a non-empty token and a default nickname built from the id,
        // and registers the id as the push alias.
        assertEquals(id, saved(ApiEndpoints.getUserIdKey(), 0));
        assertFalse(((String) saved(ApiEndpoints.getTokenKey(), "")).isEmpty());
        assertEquals("用户" + id, saved(ApiEndpoints.getUserNicknameKey(), ""));
        PushAgent push = PushAgent.getInstance(login);
        assertEquals(id + "", push.getAlias());
        assertEquals("SINA_WEIBO", push.getAliasType());
        // Back on the main screen, the Mine tab shows that nickname.
        back();
        assertTrue(texts(main).contains("用户" + id));
    }

    /**
     * QQ without its app gives the app's message; an unknown WeChat account goes to register,
     * which brings its name, gender, place and picture over and binds it; then it signs in by itself.
     */
    @Test
    public void weixinAccountRegistersThenSignsIn() {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "wx-i11-301");
        profile.put("name", "微信甲");
        profile.put("gender", "女");
        profile.put("province", "浙江");
        profile.put("city", "杭州");
        profile.put("iconurl", server.baseUrl() + "/static/seed/avatar_1.png");
        // The WeChat test account answers with this profile, and the register step is expected to
        // carry its name, place and picture over.
        UMShareAPI.setTestAccount(SHARE_MEDIA.WEIXIN, profile);
        final MainActivity main = openMine();
        tap(main, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        tap(login, R.id.ib_qq_login);
        // The QQ button answers with the toast asking to install QQ.
        assertEquals("请先安装QQ", toast());
        // no answer from the server: only the login failed, the login screen stays
        offline(true);
        tap(login, R.id.ib_weixin_login);
        waitForToast("登录失败");
        assertFalse(login.isFinishing());
        offline(false);
        tap(login, R.id.ib_weixin_login);
        // Back online, the unknown account is sent to register: the login screen closes and the
        // register screen opens next.
        waitForToast("请先注册账号");
        assertTrue(login.isFinishing());
        final RegisterActivity register = next(RegisterActivity.class);
        enterPhoneAndCode(register, "13711000301");
        waitFor("the register chain", register::isFinishing);
        int id = NijigenApplication.getCurrentUserId();
        assertEquals(id + "", PushAgent.getInstance(register).getAlias());
        // The saved picture path points at the test server's static files, as the WeChat profile's
        // picture URL did.
        assertTrue(((String) saved(ApiEndpoints.getPicPathKey(), "")).startsWith(server.baseUrl() + "/static/"));
        back();
        back();
        // After the two backs, the Mine tab shows the WeChat name and province.
        waitFor("the WeChat profile", () -> texts(main).contains("微信甲") && texts(main).contains("浙江"));

        tap(main, R.id.rl_setting);
        SettingsActivity settings = next(SettingsActivity.class);
        tap(settings, R.id.btn_exit);
        // Logging out asks for confirmation in an alert dialog, and its positive button confirms.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("退出成功");
        back();
        tap(main, R.id.btn_login);
        login = next(LoginActivity.class);
        // Now that it is bound, the same WeChat account signs in directly and gets the same user
        // id as at registration.
        tap(login, R.id.ib_weixin_login);
        waitForToast("登录成功");
        assertEquals(id, NijigenApplication.getCurrentUserId());
    }

    /** Registering with a phone number from the Mine tab. */
    @Test
    public void registerWithPhone() {
        final MainActivity main = openMine();
        tap(main, R.id.btn_registered);
        RegisterActivity register = next(RegisterActivity.class);
        // Opened from the Mine tab, the register screen hides the third-party login panel.
        assertEquals(View.GONE, register.findViewById(R.id.ll_third_login).getVisibility());
        // An eleven-digit number that does not start with 1 is refused like a short one.
        type(register, R.id.mobile, "23711000401");
        tap(register, R.id.btn_getcode);
        assertEquals("请检查手机号码是否正确", toast());
        enterPhoneAndCode(register, "13711000401");
        waitForToast("登录成功");
        assertTrue(register.isFinishing());
        final int id = NijigenApplication.getCurrentUserId();
        assertEquals("用户" + id, saved(ApiEndpoints.getNicknameKey(), ""));
        back();
        waitFor("the new profile", () -> texts(main).contains("用户" + id));
    }

    private static MainActivity openMine() {
        MainActivity main = launch();
        tap(main, R.id.mrl_mine);
        return main;
    }

    private static void enterPhoneAndCode(RegisterActivity register, String phone) {
        type(register, R.id.mobile, phone);
        tap(register, R.id.btn_getcode);
        waitForToast("短信已发送");
        // The code is read back from the test server, so it must be requested first and the send
        // toast awaited.
        type(register, R.id.code, server.lastSmsCode(phone));
        tap(register, R.id.login);
    }

    private static Object saved(String key, Object empty) {
        // Reads the value saved under key through SpUtils, passing empty as the default; callers
        // compare against 0 for the user id and an empty string for text.
        return SpUtils.get(RuntimeEnvironment.getApplication(), key, empty);
    }
}
