/*
 * Robolectric tests of UdbLoginHelper.autoLogin, called from a plain Activity. With no saved
 * account, it starts UdbLoginActivity and passes the listener in the "successListener"
 * serializable extra. With a saved account, it signs in itself and calls the listener. When that
 * sign-in cannot reach the server, it falls back to the login screen with the same listener.
 */
package com.yy.vip.udb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.SigninStandIn;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.vip.udb.UdbScreens;
import com.yy.vip.udb.activity.UdbLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UdbLoginHelperTest {

    @Before
    public void setUp() throws Exception {
        UdbScreens.setUp();
    }

    @Test
    public void autoLoginOpensTheLoginScreenFirstThenLogsInWithTheSavedAccount() throws Exception {
        // A bare Activity, built and set up, plays the calling app's screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get(); // an app's screen
        UdbLoginHelper.autoLogin(caller, new UdbScreens.Listener());
        // Nothing is saved yet, so autoLogin has to open the login screen instead of signing in.
        Intent screen = shadowOf(caller).getNextStartedActivity();
        assertEquals(UdbLoginActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getSerializableExtra("successListener") instanceof UdbScreens.Listener);

        SigninStandIn.Outcome saved = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin("alice", "alice123", saved);
        saved.await();
        // After init the user is signed out, but the account stays saved, so the next autoLogin
        // can sign in with it.
        OpenUdbSdk.INSTANCE.init(caller.getApplicationContext()); // signed out, the account stays saved

        UdbLoginHelper.autoLogin(caller, new UdbScreens.Listener());
        // The sign-in finishes later, so the test waits until the listener has been called once.
        SigninStandIn.await(() -> UdbScreens.Listener.calls == 1);
        assertEquals("alice", OpenUdbSdk.INSTANCE.getAccount().getAccount());
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreenWithTheListener() throws Exception {
        SigninStandIn.Outcome saved = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin("alice", "alice123", saved);
        saved.await();
        // Opening a socket on port 0 and closing it again yields a port that had just been free.
        // Pointing the debug port there makes the sign-in connection fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        UdbConfig.INSTANCE.setDebugPort(closed.getLocalPort());

        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UdbLoginHelper.autoLogin(caller, new UdbScreens.Listener());
        // The fallback start comes after the failed sign-in, so the test waits for it.
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
        SigninStandIn.await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent screen = shadowOf(caller).getNextStartedActivity();
        assertEquals(UdbLoginActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getSerializableExtra("successListener") instanceof UdbScreens.Listener);
    }
}
