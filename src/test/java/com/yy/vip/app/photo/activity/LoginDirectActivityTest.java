/*
 * Exercises phone login. The local checks come first: empty phone, a phone of the wrong length,
 * empty password, and a password that is too short each give their own toast. A well-formed wrong
 * password is refused by the server. The correct one starts the feed with a cleared task, sets the
 * login user and sends a login report, and neither the login nor the report appears among plain
 * calls. A new login screen comes up with the last phone filled in.
 */
package com.yy.vip.app.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDirectActivityTest {

    /**
     * Toasts are reset first so a message left from an earlier attempt cannot satisfy the wait.
     * The wait ends on a new toast or on the screen finishing, and the latest toast text is
     * returned.
     */
    private static String tryLogin(LoginDirectActivity screen, String phone, String password) throws Exception {
        ShadowToast.reset();
        AppTestSupport.type(screen, R.id.login_phone, phone);
        AppTestSupport.type(screen, R.id.login_psw, password);
        screen.findViewById(R.id.btn_gologin).performClick();
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null || screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Validation messages, the server's refusal, then a login to the feed, reported, phone remembered. */
    @Test
    public void phoneLoginValidatesThenOpensTheFeed() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        String phone = AppTestSupport.newPhone();
        AppUser account = AppTestSupport.register("direct", phone, "secret1");
        LoginDirectActivity screen = Robolectric.buildActivity(LoginDirectActivity.class).setup().get();

        assertEquals("帐号不能为空", tryLogin(screen, "", "secret1"));
        // A four-digit phone passes the empty check and fails the length check.
        assertEquals("请输入11位手机号码", tryLogin(screen, "2345", "secret1"));
        assertEquals("密码不能为空", tryLogin(screen, phone, ""));
        // A three-character password passes the empty check and fails the length check.
        assertEquals("密码须为6到16个字符", tryLogin(screen, phone, "abc"));
        // Both fields are well formed here, so this refusal comes from the server.
        assertEquals("手机号或密码错误", tryLogin(screen, phone, "wrong12"));

        // The toast is ignored on success; the outcome is read from the started intent.
        tryLogin(screen, phone, "secret1");
        Intent feed = AppTestSupport.nextStarted(screen);
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        // The flag makes the feed start with earlier screens removed from the task.
        assertTrue((feed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(account.getUid(), AppData.getInstance().getLoginUser().getUid());
        // The report arrives separately from the login, so the test polls until one report matches
        // the phone, the uid and the android platform.
        AppTestSupport.await(() -> {
            for (Map<String, String> report : PhotoServer.loginReports()) {
                if (report.get("mobile").equals(phone) && report.get("uid").equals("" + account.getUid())
                        && report.get("platForm").equals("android")) {
                    return true;
                }
            }
            return false;
        });
        // the password's hash and the report went over https
        assertFalse(PhotoServer.plainCalls().contains("auth/login"));
        assertFalse(PhotoServer.plainCalls().contains("uinfo/reportlogin"));

        // A fresh screen must prefill the phone from stored data, not from the earlier screen's
        // fields.
        screen = Robolectric.buildActivity(LoginDirectActivity.class).setup().get();
        assertEquals(phone, ((FloatLabelEditText) screen.findViewById(R.id.login_phone)).getText().toString());
    }
}
