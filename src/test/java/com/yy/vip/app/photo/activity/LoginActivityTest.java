/*
 * Covers the login chooser. Its action bar is hidden, one button starts phone login, and the other
 * starts the feed anonymously with a login uid of 0 while the chooser stays open. In that feed,
 * taking a photo shows the anonymous tip dialog. Its register button starts the register screen
 * with an empty nickname and dismisses the dialog.
 */
package com.yy.vip.app.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.dialog.AnonymousTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The chooser opens phone login or anonymous browsing; there, taking a photo asks to log in first. */
    @Test
    public void chooserAndAnonymousBrowsing() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(chooser.getSupportActionBar().isShowing());
        chooser.findViewById(R.id.show_login).performClick();
        assertEquals(LoginDirectActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        chooser.findViewById(R.id.goto_no_login).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Anonymous browsing is marked only by the login user's uid being 0.
        assertEquals(0, AppData.getInstance().getLoginUser().getUid());
        // Going anonymous leaves the chooser open, unlike the phone-login path.
        assertFalse(chooser.isFinishing());

        MainActivity feed = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.settle(300);
        feed.findViewById(R.id.take_photo).performClick();
        // Running pending main-thread work lets the dialog fragment transaction commit before it
        // is looked up by its class-name tag.
        AppTestSupport.settle(0);
        AnonymousTipDialog tip = (AnonymousTipDialog) feed.getSupportFragmentManager()
                .findFragmentByTag(AnonymousTipDialog.class.getName());
        Dialog dialog = tip.getDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.register_btn).performClick();
        AppTestSupport.settle(0);
        next = shadowOf(feed).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The register screen receives an AppUser whose nickname is the empty string.
        assertEquals("", ((AppUser) next.getSerializableExtra("uinfo")).getNickName());
        // A null lookup here shows the register button removed the dialog fragment.
        assertNull(feed.getSupportFragmentManager().findFragmentByTag(AnonymousTipDialog.class.getName()));
    }
}
