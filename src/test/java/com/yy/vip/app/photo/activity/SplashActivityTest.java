/*
 * Drives SplashActivity's start-up from the saved preferences. With a token saved and the welcome
 * guide switched off, the splash screen checks the token with the local server that AppTestSupport
 * starts, then picks the next screen from the reply. A known token puts the user into AppData and
 * opens MainActivity. An unknown token opens LoginActivity and leaves AppData with no login user.
 */
package com.yy.vip.app.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The saved token logs in through AsyncHttp against the server and opens the feed. */
    @Test
    public void savedTokenLogsInAndOpensTheFeed() throws Exception {
        SharedPreferences prefs = AppTestSupport.freshApp();
        AppTestSupport.startServer();
        AppUser user = AppTestSupport.register("splash", AppTestSupport.newPhone(), "abc123");
        // Setting welcome_show to false skips the guide branch, so the next screen depends only on
        // how the token's check turns out.
        prefs.edit().putString("token", user.getToken()).putBoolean("welcome_show", false).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
        // The uid and nickname must match the account registered just before the token was saved,
        // which ties the login to that token.
        assertEquals(user.getUid(), AppData.getInstance().getLoginUser().getUid());
        assertEquals("splash", AppData.getInstance().getLoginUser().getNickName());
        assertTrue(splash.isFinishing());
        assertFalse(PhotoServer.plainCalls().contains("auth/login")); // the token went over https
    }

    /** A token the server no longer knows leads to the login chooser, with nobody logged in. */
    @Test
    public void unknownTokenOpensTheLoginChooser() throws Exception {
        SharedPreferences prefs = AppTestSupport.freshApp();
        AppTestSupport.startServer();
        prefs.edit().putString("token", "no-such-token").putBoolean("welcome_show", false).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
        // A null login user shows that the rejected token left AppData untouched rather than half
        // filled.
        assertNull(AppData.getInstance().getLoginUser());
    }
}
