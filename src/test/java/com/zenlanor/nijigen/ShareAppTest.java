/*
 * Runs the share flow twice on one MainActivity. The first tap raises a permission request, and
 * the test answers it by hand with phone state denied. That must bring up the explanation dialog,
 * and after its negative button, the share board. The second tap comes with everything already
 * granted and must go straight to the board.
 */
package com.zenlanor.nijigen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlanor.nijigen.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share the app from the Mine tab, after the permission request. */
public class ShareAppTest extends AppTest {

    @Test
    public void shareApp() {
        MainActivity main = launch();
        tap(main, R.id.mrl_mine);
        // Makes Robolectric report that a rationale should be shown for phone state, which is the
        // case the explanation dialog below is expected under.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        tap(main, R.id.rl_share);
        // the person allows everything but the phone state
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // The app asks for ten permissions in one request, so adding or dropping one breaks this
        // count.
        assertEquals(10, asked.length);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // For a request of ten this gives nine PERMISSION_GRANTED and one PERMISSION_DENIED,
            // at the index that holds READ_PHONE_STATE.
            results[i] = asked[i].equals(Manifest.permission.READ_PHONE_STATE) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Robolectric only records the request, so the answer is fed back here under the request's
        // own code.
        main.onRequestPermissionsResult(request.requestCode, asked, results);
        settle();
        // The explanation is a support-library dialog, which ShadowAlertDialog cannot return, so
        // it is taken from ShadowDialog with this cast.
        android.support.v7.app.AlertDialog why = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(why.getWindow().getDecorView()).containsAll(Arrays.asList("权限不可用", "请稍后在-应用设置-权限-中，允许妮萌获取手机权限，否则可能导致分享失败")));
        tap(why.getButton(DialogInterface.BUTTON_NEGATIVE));

        // the share board; QQ is not installed
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("QQ", "QQ空间", "微信", "微信朋友圈", "微信收藏"), Arrays.asList(shadowOf(board).getItems()));
        shadowOf(board).clickOnItem(0);
        settle();
        assertEquals("分享失败了", toast());

        // with every permission given the board opens at once; the WeChat share succeeds
        shadowOf(main.getApplication()).grantPermissions(asked);
        UMShareAPI.setTestShareResult(SHARE_MEDIA.WEIXIN, true);
        tap(main, R.id.rl_share);
        board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // Item 2 is the WeChat entry in the list asserted above, the platform the test hook was
        // set to succeed for.
        shadowOf(board).clickOnItem(2);
        settle();
        assertEquals("分享成功了", toast());
    }
}
