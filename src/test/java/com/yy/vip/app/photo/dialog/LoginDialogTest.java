/*
 * Shows LoginDialog on a LoginActivity host and drives it. The forgot-password link opens
 * ForgetPasswordActivity. A registered phone and password log in, open MainActivity and set
 * AppData's login user. The second test destroys the host right after the login tap and checks
 * that the late reply starts nothing.
 */
package com.yy.vip.app.photo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.ForgetPasswordActivity;
import com.yy.vip.app.photo.activity.LoginActivity;
import com.yy.vip.app.photo.activity.MainActivity;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** LoginDialog, which nothing in the tree shows, logs in (over https) when shown. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void logsInToTheFeedAndLeadsToForgotPassword() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        String phone = AppTestSupport.newPhone();
        AppUser user = AppTestSupport.register("小林", phone, "abc123");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginDialog login = new LoginDialog();
        // The dialog is fetched only after settle(0), once the show has been processed on the main
        // looper.
        login.show(host);
        AppTestSupport.settle(0);
        Dialog dialog = login.getDialog();

        // The forgot-password link is tried first, before the login moves the host on to the feed.
        dialog.findViewById(R.id.forget_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ((EditText) dialog.findViewById(R.id.mobile_value)).setText(phone);
        ((EditText) dialog.findViewById(R.id.login_password)).setText("abc123");
        dialog.findViewById(R.id.login_btn).performClick();
        Intent feed = AppTestSupport.nextStarted(host);
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        // The uid match ties the login to the user registered at the start, not to any user left
        // from other tests.
        assertEquals(user.getUid(), AppData.getInstance().getLoginUser().getUid());
    }

    /** The screen is left before the login's reply comes: the reply finds no screen and is let go. */
    @Test
    public void screenLeftBeforeTheReply() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        String phone = AppTestSupport.newPhone();
        AppTestSupport.register("小周", phone, "abc123");
        ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginDialog login = new LoginDialog();
        login.show(host.get());
        AppTestSupport.settle(0);
        Dialog dialog = login.getDialog();
        ((EditText) dialog.findViewById(R.id.mobile_value)).setText(phone);
        ((EditText) dialog.findViewById(R.id.login_password)).setText("abc123");
        dialog.findViewById(R.id.login_btn).performClick();
        // The host goes through pause, stop and destroy before the reply is handled, so the reply
        // arrives for a destroyed activity.
        host.pause().stop().destroy();
        // Three seconds of looper time give the reply room to arrive; no activity may be started
        // in that span.
        AppTestSupport.settle(3000);
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }
}
