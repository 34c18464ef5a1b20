/*
 * Covers the update dialog shown at start and the one requested from Settings, down to the
 * DownloadManager.Request the app hands over, read through ShadowDownloadManager. The tests change
 * the backend's version pair with server.setVersions and keep the previous pair in seed.
 * restoreVersions then puts that pair back after each test.
 */
package com.zenlanor.nijigen;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start and from Settings, down to the request DownloadManager gets. */
public class UpdateTest extends AppTest {
    /**
     * The pair setVersions returned, i.e. the versions before this test changed them; null when
     * the test changed nothing.
     */
    private String[] seed;
    private Application app;

    @Before
    public void phoneHasDownloads() {
        app = RuntimeEnvironment.getApplication();
        // Registers a package under the downloads provider's name in the shadow package manager,
        // which otherwise has nothing installed under it, so the app's download path can find it.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    @After
    public void restoreVersions() {
        // Restores only when this test changed the versions.
        if (seed != null) {
            server.setVersions(seed[0], seed[1]);
        }
    }

    /** An optional update can be put off; a forced one can't, and downloads once storage is allowed. */
    @Test
    public void updateDialogsAtStart() {
        // Latest 1.2.0, minimum 1.0.0. A client at 1.1.1 (the version WebPageTest expects) is
        // below the latest but not below the minimum, so Api.version answers updateLevel 1, the
        // optional dialog.
        seed = server.setVersions("1.2.0", "1.0.0");
        launch();
        AlertDialog optional = dialog("发现新版本");
        tap(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(optional.isShowing());
        // Putting the update off must hand nothing to DownloadManager.
        assertEquals(0, downloads().getRequestCount());

        // Minimum raised to 1.2.0: 1.1.1 is now below it, which gives updateLevel 2, the forced
        // dialog.
        server.setVersions("1.2.0", "1.2.0");
        MainActivity main = launch();
        AlertDialog forced = dialog("发现新版本");
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back must not close a forced dialog.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        tap(forced.getButton(DialogInterface.BUTTON_POSITIVE));
        // the app asks for storage and the person allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both entries are granted. The results array must match requestedPermissions in length,
        // so this assumes exactly two permissions were asked for.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        DownloadManager.Request request = lastRequest();
        // The APK comes from the backend's static path and is titled with the app name; this
        // request has no description, unlike the one from Settings below.
        assertTrue(shadowOf(request).getUri().toString().startsWith(server.baseUrl() + "/static/"));
        assertEquals(main.getString(R.string.app_name), shadowOf(request).getTitle());
        assertNull(shadowOf(request).getDescription());
    }

    /** Settings says the app is the newest, then offers the newer version and downloads it with its notes. */
    @Test
    public void updateCheckFromSettings() {
        // Granted up front, so the download later starts without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch();
        tap(main, R.id.mrl_mine);
        tap(main, R.id.rl_setting);
        SettingsActivity settings = next(SettingsActivity.class);
        tap(settings, R.id.rl_check_update);
        // With the default versions the check reports the app is current, and the positive button
        // only closes that dialog.
        tap(dialog("版本更新").getButton(DialogInterface.BUTTON_POSITIVE));

        // Set only now, after the first check, so that check still sees the original versions;
        // seed lets @After restore them.
        seed = server.setVersions("1.2.0", "1.0.0");
        tap(settings, R.id.rl_check_update);
        AlertDialog optional = dialog("发现新版本");
        assertTrue(texts(optional.getWindow().getDecorView()).contains("暂不更新"));
        tap(optional.getButton(DialogInterface.BUTTON_POSITIVE));
        DownloadManager.Request request = lastRequest();
        assertTrue(shadowOf(request).getUri().toString().endsWith(".apk"));
        assertEquals("1. 新增频道推荐\n2. 修复已知问题", shadowOf(request).getDescription());
    }

    private static AlertDialog dialog(final String title) {
        // Polls until the newest dialog is showing and has the title among its texts, so a closed
        // dialog or a different one does not count.
        waitFor("the dialog " + title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The one download the app handed over. */
    private DownloadManager.Request lastRequest() {
        // Exactly one request must exist, so a repeated download or none at all fails here before
        // getRequest(0) is read.
        assertEquals(1, downloads().getRequestCount());
        return downloads().getRequest(0);
    }
}
