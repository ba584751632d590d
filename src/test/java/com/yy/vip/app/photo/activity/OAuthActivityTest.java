/*
 * Robolectric tests of third-party login through an OAuth web screen against a locally started
 * server. weiboLogin taps the Weibo button, checks that the OAuth screen loads the URL from the
 * intent, feeds the callback URL with a code to its WebViewClient, waits for it to finish and
 * passes its result back to the chooser. It returns whatever screen the chooser then starts. One
 * test checks that a new account goes to registration and, once registered, to the feed; the other
 * that an error callback shows a toast and leaves the screen open.
 */
package com.yy.vip.app.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OAuthActivityTest {

    /** Weibo authorises the account and redirects to the callback URL, which the WebView hands over. */
    private static Intent weiboLogin(LoginActivity chooser, String account) throws Exception {
        chooser.findViewById(R.id.sina_weibo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
        // The chooser starts the OAuth screen with request code 1.
        assertEquals(1, started.requestCode);
        final OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, started.intent).setup().get();
        WebView web = (WebView) oauth.findViewById(R.id.oauth_webview);
        // The web view's first page is the oauthUrl extra, unchanged.
        assertEquals(started.intent.getStringExtra("oauthUrl"), shadowOf(web).getLastLoadedUrl());
        String callback = started.intent.getStringExtra("callbackUrl");
        // A true return means the app takes over the callback URL instead of loading it; the code
        // parameter carries the account string, for example "weibo" followed by a fresh phone
        // number.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback + "?code=" + account));
        // The code is exchanged in the background, so the test polls until the screen finishes.
        AppTestSupport.await(oauth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
        shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
        // The chooser answers the result with a plain start, which this removes from the queue and
        // returns.
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** A new Weibo account goes on to register; once registered, the same login opens the feed. */
    @Test
    public void weiboLoginRegistersThenOpensTheFeed() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh phone number makes the account new to the server on every run, so the first
        // login has to lead to registration.
        String account = "weibo" + AppTestSupport.newPhone();

        Intent next = weiboLogin(chooser, account);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        AppUser outside = (AppUser) next.getSerializableExtra("uinfo");
        // External type 2 marks this login source; the registration call below sends the same "2".
        assertEquals(2, outside.getExternalType());
        assertTrue(outside.getExternalUid() > 0);

        // Registers straight through the server with the same external type and uid, so the second
        // login finds an existing account.
        AppTestSupport.call("auth/register", "nickName", "微博用户", "externalType", "2",
                "externalUid", "" + outside.getExternalUid(), "sex", "1", "location", "广东省  广州市");
        // The same chooser is reused; its queue was emptied by the first call, so the next started
        // screen comes from this login.
        next = weiboLogin(chooser, account);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login also stores the user in AppData as the logged-in user.
        AppUser user = AppData.getInstance().getLoginUser();
        assertEquals("微博用户", user.getNickName());
        assertEquals(outside.getExternalUid(), user.getExternalUid());
        assertTrue(user.getUid() > 0);
    }

    /** Weibo refused (the callback carries no code, the server answers 400): a toast, and the screen stays. */
    @Test
    public void refusedAuthorisationShowsAnError() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        chooser.findViewById(R.id.sina_weibo).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
        WebView web = (WebView) oauth.findViewById(R.id.oauth_webview);
        // The callback carries an error parameter and no code.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                intent.getStringExtra("callbackUrl") + "?error=access_denied");
        // The toast appears only once the server has answered, so it is polled for.
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("授权失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The OAuth screen stays open, so no result reaches the chooser.
        assertFalse(oauth.isFinishing());
    }
}
