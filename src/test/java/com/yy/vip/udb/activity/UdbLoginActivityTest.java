/*
 * Robolectric tests that drive UdbLoginActivity through the UdbScreens helpers. Each test opens
 * the login screen with an Intent and fills in or clicks its views. It then checks the outcome
 * through the static UdbScreens.Listener fields, the latest toast, the account held by
 * OpenUdbSdk.INSTANCE, or the intents the activity started. Sign-in finishes later than the click
 * that starts it, so tests wait on a condition with SigninStandIn.await before they assert.
 */
package com.yy.vip.udb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.SigninStandIn;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.vip.udb.R;
import com.yy.vip.udb.UdbScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UdbLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        UdbScreens.setUp();
    }

    @Test
    public void passwordLoginFromTheScreenCallsTheListenerAndCloses() throws Exception {
        UdbLoginActivity a = UdbScreens.loginScreen(new Intent());
        EditText pwd = (EditText) a.findViewById(R.id.edit_pwd);
        ((EditText) a.findViewById(R.id.edit_uname)).setText("alice");
        pwd.setText("alice123");
        ((CheckBox) a.findViewById(R.id.chk_show_pwd)).setChecked(true);
        // Ticking the show-password box must switch the field to plain text with the
        // visible-password variation, so the typed password can be read.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());

        // UdbScreens.click finds its target by the label's string resource rather than by a view
        // id.
        UdbScreens.click(a, R.string.yyudb_login);
        // Finishing the activity is the sign of a successful login, so the asserts below wait for
        // it.
        SigninStandIn.await(a::isFinishing);

        // The listener is handed the login activity itself, not a copy or another context.
        assertSame(a, UdbScreens.Listener.last);
        assertEquals("alice", OpenUdbSdk.INSTANCE.getAccount().getAccount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        // The right password for alice in these tests is "alice123", so "nope" must be refused.
        UdbLoginActivity a = UdbScreens.login("alice", "nope");

        // The toast must carry the server's message word for word.
        assertEquals("账号或者密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, UdbScreens.Listener.calls);
    }

    @Test
    public void savedAccountsFillTheFormShowInThePopupAndLogInWithoutPassword() throws Exception {
        for (String name : new String[] {"grace", "alice"}) {
            SigninStandIn.Outcome saved = new SigninStandIn.Outcome();
            OpenUdbSdk.INSTANCE.staticLogin(name, name + "123", saved);
            saved.await();
        }

        UdbLoginActivity a = UdbScreens.loginScreen(new Intent());
        EditText uname = (EditText) a.findViewById(R.id.edit_uname);
        assertEquals("alice", uname.getText().toString());
        UdbScreens.click(a, R.string.yyudb_userlist);
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.lv_pop_list);
        assertEquals(2, list.getAdapter().getCount());
        // Forgetting row 0 leaves one row, and that row is grace, so row 0 held alice, the latest
        // account.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_pop_list_item_forget).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Tapping a saved name fills the form and closes the popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_pop_list_item_uname).performClick();
        assertEquals("grace", uname.getText().toString());
        assertFalse(pop.isShowing());

        OpenUdbSdk.INSTANCE.init(a.getApplicationContext()); // signed out
        // A "uname" extra naming a saved account logs in with no password typed. Listener.calls
        // ends at 1 because the popup actions above did not call the listener.
        final UdbLoginActivity byName = UdbScreens.loginScreen(new Intent().putExtra("uname", "grace"));
        SigninStandIn.await(byName::isFinishing);
        assertEquals(1, UdbScreens.Listener.calls);
        assertEquals("grace", OpenUdbSdk.INSTANCE.getAccount().getAccount());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheBrowser() throws Exception {
        // With an empty app id, the register link must show the error toast and open no browser.
        UdbConfig.INSTANCE.setAppId("");
        UdbLoginActivity a = UdbScreens.loginScreen(new Intent());
        UdbScreens.click(a, R.string.yyudb_regedit);
        assertEquals("跳转到注册页面失败，请优先设置appid", ShadowToast.getTextOfLatestToast());

        UdbConfig.INSTANCE.setAppId("5060");
        UdbScreens.click(a, R.string.yyudb_regedit);
        UdbScreens.click(a, R.string.yyudb_findpw);

        // The view intent is read from the Intent.EXTRA_INTENT extra of the started intent. The
        // find-password page comes out first because it was started last.
        Intent pw = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // latest first
        assertTrue(pw.getDataString().startsWith("https://account-security.example/"));
        Intent reg = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, reg.getAction());
        // The register address carries the configured app id as its appid query parameter.
        assertEquals("https://signup.example/reg/wap/reg4Wap.do?appid=5060&mode=wap&action=3", reg.getDataString());
    }
}
