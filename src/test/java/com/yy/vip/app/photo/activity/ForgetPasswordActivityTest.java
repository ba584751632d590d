/*
 * Drives the password-reset screen against the stub photo server. It registers an account,
 * requests a code, and checks that the countdown label disables the button. It submits a code that
 * cannot match, then the code the server recorded, and expects the success toast and the screen
 * finishing. It confirms the new password by calling the server's login with its MD5, the form the
 * app sends, and checks that neither the code request nor the reset appeared among plain calls.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.yy.androidlib.util.apache.MD5FileUtil;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /** The code is sent and counted down; a wrong code is refused, the right one resets the password. */
    @Test
    public void codeCountdownAndReset() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        String phone = AppTestSupport.newPhone();
        AppTestSupport.register("forgetful", phone, "oldpass1");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();

        type(screen, R.id.mobile_value, phone);
        TextView getCode = (TextView) screen.findViewById(R.id.get_code);
        getCode.performClick();
        // The label only gains the resend prefix once the countdown has started, so waiting on it
        // confirms the code request went through before the button's state is read.
        AppTestSupport.await(() -> getCode.getText().toString().startsWith("重新获取("));
        assertTrue(!getCode.isEnabled());

        // Picks a code that differs from the one the server sent: if the sent code is all zeros it
        // types all ones, otherwise all zeros, so the refusal toast is guaranteed.
        type(screen, R.id.code_value, "000000".equals(PhotoServer.codeSentTo(phone)) ? "111111" : "000000");
        type(screen, R.id.new_password, "newpass1");
        type(screen, R.id.confirm_password, "newpass1");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.finish));
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.code_value, PhotoServer.codeSentTo(phone));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.finish));
        AppTestSupport.await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper by three seconds so the delayed finish after the success toast
        // can run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        // the code and the new password went over https
        assertFalse(PhotoServer.plainCalls().contains("auth/getCode"));
        assertFalse(PhotoServer.plainCalls().contains("auth/resetPassword"));
        // The password goes through MD5 before the call, so a true result shows the reset stored
        // the new password.
        assertTrue(AppTestSupport.call("auth/login", "accountId", phone,
                "password", MD5FileUtil.getMD5String("newpass1")).get("result").asBoolean());
    }
}
