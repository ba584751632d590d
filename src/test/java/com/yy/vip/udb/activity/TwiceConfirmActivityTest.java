/*
 * Tests each kind of second check on TwiceConfirmActivity. UdbScreens.secondCheck logs in with an
 * account whose check is of a given kind and returns the screen the login hands over to. A correct
 * answer must call the listener exactly once, with the screen as context, and the screen must
 * finish. A wrong mobile token gives a toast and keeps the screen open. setUp resets the
 * listener's static counters before each test, because they are shared by every screen.
 */
package com.yy.vip.udb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.yy.android.sdkServices.ContextInfo;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.SigninStandIn;
import com.yy.vip.udb.R;
import com.yy.vip.udb.UdbScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwiceConfirmActivityTest {

    @Before
    public void setUp() throws Exception {
        UdbScreens.setUp();
    }

    /** Types the answer, taps the check's button and waits until the listener has closed the screen. */
    private static void answer(TwiceConfirmActivity a, int input, String text, int button) throws Exception {
        ((EditText) a.findViewById(input)).setText(text);
        a.findViewById(button).performClick();
        SigninStandIn.await(a::isFinishing);
        // assertSame checks that the listener got this very screen as its Context, and the count
        // rules out a second call.
        assertSame(a, UdbScreens.Listener.last);
        assertEquals(1, UdbScreens.Listener.calls);
    }

    @Test
    public void pictureCodeRefreshedAndAnswered() throws Exception {
        TwiceConfirmActivity a = UdbScreens.secondCheck("bob", "bob123");
        final ImageView img = (ImageView) a.findViewById(R.id.IdentifyCode_img);
        final Drawable first = img.getDrawable();
        assertTrue(first != null);

        img.performClick();
        // The refreshed picture is a new Drawable object, so the identity comparison detects the
        // change.
        SigninStandIn.await(() -> img.getDrawable() != first);

        answer(a, R.id.IdentifyCode_input, "4711", R.id.bt_login_pic);
        // After the picture check, the SDK's account holds uid 10002, the account that logged in.
        assertEquals(10002, OpenUdbSdk.INSTANCE.getAccount().getYyUid());
    }

    @Test
    public void mobileToken() throws Exception {
        answer(UdbScreens.secondCheck("carol", "carol123"), R.id.mobiletoken_input, "246810", R.id.bt_login_mt);
    }

    @Test
    public void wrongMobileTokenIsToldAndTheScreenStays() throws Exception {
        final TwiceConfirmActivity a = UdbScreens.secondCheck("carol", "carol123");
        ((EditText) a.findViewById(R.id.mobiletoken_input)).setText("111111");
        a.findViewById(R.id.bt_login_mt).performClick();
        SigninStandIn.await(() -> ShadowToast.showedToast("手机令牌错误"));
        assertFalse(a.isFinishing());
        assertEquals(0, UdbScreens.Listener.calls);
    }

    @Test
    public void hardwareToken() throws Exception {
        answer(UdbScreens.secondCheck("dave", "dave123"), R.id.hardwaretoken_input, "135790", R.id.bt_login_hwt);
    }

    @Test
    public void smsSentOnceAMinuteAndAnswered() throws Exception {
        TwiceConfirmActivity a = UdbScreens.secondCheck("erin", "erin123");
        Button send = (Button) a.findViewById(R.id.refresh_sms);
        send.performClick();
        // The first send is acknowledged by two toasts, the second naming a masked phone number,
        // and the button stops taking clicks.
        SigninStandIn.await(() -> ShadowToast.showedToast("发送短信!!"));
        assertTrue(ShadowToast.showedToast("短信验证码已发送至138****0005"));
        assertFalse(send.isClickable());

        // A second tap within the waiting time gives the failure toast instead of sending again.
        send.performClick();
        SigninStandIn.await(() -> ShadowToast.showedToast("发送短信失败"));

        answer(a, R.id.sms_input, "8642", R.id.bt_login_sms);
    }

    @Test
    public void securityQuestion() throws Exception {
        TwiceConfirmActivity a = UdbScreens.secondCheck("frank", "frank123");
        // The spinner already shows the account's question before anything is chosen.
        assertEquals("Favourite colour?", ((Spinner) a.findViewById(R.id.token_questions)).getSelectedItem());
        answer(a, R.id.pwtoken_input, "blue", R.id.bt_login_pwtoken);
    }

    @Test
    public void anotherCheckIsChosenFromTheList() throws Exception {
        TwiceConfirmActivity a = UdbScreens.secondCheck("carol", "carol123");
        UdbScreens.click(a, R.string.yyudb_choose_check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the check list switches the screen to the SMS layout: the mobile-token field
        // is gone, the SMS field is present and the dialog is closed.
        shadowOf(dialog).clickOnItem(3);

        assertNull(a.findViewById(R.id.mobiletoken_input));
        assertTrue(a.findViewById(R.id.sms_input) != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutALoginThereIsNoCheckToChoose() throws Exception {
        // Clearing the last login acknowledgement leaves the screen with no checks to offer, so
        // the choose button shows a toast and no dialog.
        ContextInfo.getContext().setLastLogAck(null);
        TwiceConfirmActivity a = Robolectric.buildActivity(TwiceConfirmActivity.class).setup().get();
        UdbScreens.click(a, R.string.yyudb_choose_check);

        assertEquals("没地选择了", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
