/*
 * Checks the application's default uncaught-exception handler. After a user logs in, an exception
 * handed straight to the handler must reach the server as a crash report. The report must hold the
 * exception's message, the user's uid, the package name and the app version.
 */
package com.yy.vip.app.photo.app;

import static org.junit.Assert.assertTrue;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoApplicationTest {

    /** An uncaught exception is reported to the server with the user, the app's version and the stack. */
    @Test
    public void crashIsReported() throws Exception {
        AppTestSupport.freshApp();
        AppUser user = AppTestSupport.loginNewUser("crasher");
        // Putting the uid in the message makes this report findable among any reports other tests
        // leave on the server.
        final String marker = "crash-" + user.getUid();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(marker));
        AppTestSupport.await(() -> {
            for (String report : PhotoServer.crashReports()) {
                if (report.contains(marker) && report.contains("uid:" + user.getUid())
                        && report.contains("app package name:com.yy.vip.app.photo") && report.contains("app version:1.0")) {
                    return true;
                }
            }
            return false;
        });
    }
}
