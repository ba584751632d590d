/*
 * Follows the SDK account login from LoginActivity. The chooser starts UdbLoginActivity for a
 * result and passes a UdbLoginSuccessListener extra. The account needs a second check on
 * TwiceConfirmActivity, and that screen's result is fed back to the chooser by hand. The chooser
 * answers by opening RegisterActivity with an AppUser that carries the external account type and
 * uid.
 */
package com.yy.vip.udb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yy.android.udbopensdk.SigninStandIn;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.activity.LoginActivity;
import com.yy.vip.app.photo.activity.RegisterActivity;
import com.yy.vip.app.photo.activity.UdbLoginSuccessListener;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.udb.activity.TwiceConfirmActivity;
import com.yy.vip.udb.activity.UdbLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.photo.PhotoServer;

/** The SDK account login started from the app's login chooser. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAppLoginTest {

    @Test
    public void sdkLoginWithASecondCheckEndsInTheChoosersResult() throws Exception {
        AppTestSupport.startServer();
        SigninStandIn.setUp();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(com.yy.vip.app.photo.R.id.udb_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // The chooser must start the SDK login for a result with request code 1, and the listener
        // it passes must come back from the intent as a serializable extra.
        assertEquals(1, started.requestCode);
        assertTrue(started.intent.getSerializableExtra("successListener") instanceof UdbLoginSuccessListener);

        final UdbLoginActivity login = Robolectric.buildActivity(UdbLoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_uname)).setText("carol");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("carol123");
        UdbScreens.click(login, R.string.yyudb_login);
        SigninStandIn.await(login::isFinishing);
        Intent toCheck = shadowOf(login).getNextStartedActivity();
        // With this flag set, the result the next screen sets goes to the activity that started
        // the login screen, and the login screen has already finished.
        assertTrue((toCheck.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        final TwiceConfirmActivity check = Robolectric.buildActivity(TwiceConfirmActivity.class, toCheck).setup().get();
        ((EditText) check.findViewById(R.id.mobiletoken_input)).setText("246810");
        check.findViewById(R.id.bt_login_mt).performClick();
        SigninStandIn.await(check::isFinishing); // after oauth/yy/callback
        assertFalse(PhotoServer.plainCalls().contains("oauth/yy/callback")); // the account's id went over https

        // the second check took over the login screen's result: it reaches the chooser
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // Robolectric does not pass results between activities built separately, so receiveResult
        // hands the check's result to the chooser against the intent it started.
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        AppUser user = (AppUser) next.getSerializableExtra("uinfo");
        // External type 1 and uid 10003 come from the SDK account used for this login.
        assertEquals(1, user.getExternalType());
        assertEquals(10003, user.getExternalUid());
    }
}
