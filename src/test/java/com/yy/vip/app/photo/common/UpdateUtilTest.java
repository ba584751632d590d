/*
 * Runs the update check end to end. The system property stub.photo.version makes the local server
 * report a newer version with a download address. UpdateUtil then shows a dialog, and the button
 * tapped starts UpdateService. The service is run by hand: it writes the file under
 * AppConstants.DEFAULT_DOWNLOAD_PATH and starts an ACTION_VIEW intent typed as an Android package.
 * @After clears the property so other tests see no new version.
 */
package com.yy.vip.app.photo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.activity.LoginActivity;
import com.yy.vip.app.photo.service.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

    @After
    public void noNewVersion() {
        System.clearProperty("stub.photo.version");
    }

    /** The server announces a newer version; "确定" starts UpdateService, which downloads it and opens the installer. */
    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The property is set only after this pause, so whatever LoginActivity does on start still
        // sees no new version.
        AppTestSupport.settle(300);
        // The value holds a version number, 99, and a download address separated by a space; the
        // saved file takes its name, logo.png, from the address's last segment.
        System.setProperty("stub.photo.version", "99 http://logo.photoapp.example/default/logo.png");

        UpdateUtil.userCheckUpdate(chooser);
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "有新版本，是否下载更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(PhotoServer.plainCalls().contains("message/checkversion")); // the download's address came over https
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(0);
        Intent start = shadowOf(chooser).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        File apk = new File(AppConstants.DEFAULT_DOWNLOAD_PATH, "logo.png");
        // Deleting a file left from an earlier run means the length check below proves this
        // download wrote it.
        apk.delete();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent install = AppTestSupport.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.length() > 0);
    }
}
