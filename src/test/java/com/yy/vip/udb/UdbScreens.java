package com.yy.vip.udb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.udbopensdk.SigninStandIn;
import com.yy.vip.udb.activity.TwiceConfirmActivity;
import com.yy.vip.udb.activity.UdbLoginActivity;
import com.yy.vip.udb.common.UdbLoginActivitySuccessListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** For the tests of the login screens: a success listener, and the screens driven as a user does. */
public class UdbScreens {

    /** Counts its calls and lets the screen close, as an app's listener may. */
    public static class Listener implements UdbLoginActivitySuccessListener {
        /**
         * Static, so a test reads the counts whichever Listener instance a screen ends up calling.
         * setUp must reset them because they outlive a test.
         */
        public static int calls;
        public static Context last;

        @Override
        public boolean loginSuccess(Context context) {
            calls++;
            last = context;
            return true;
        }
    }

    /**
     * Call before each test: it prepares SigninStandIn and clears the counts left by an earlier
     * test.
     */
    public static void setUp() throws Exception {
        SigninStandIn.setUp();
        Listener.calls = 0;
        Listener.last = null;
    }

    public static UdbLoginActivity loginScreen(Intent intent) {
        // setClass replaces any component the given intent named. A fresh Listener is put under
        // the success-listener key every time.
        return Robolectric.buildActivity(UdbLoginActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), UdbLoginActivity.class)
                        .putExtra(UdbLoginActivity.UDB_LOGIN_SUCCESS_LISTENER, new Listener())).setup().get();
    }

    /** Types name and password, taps the login button and waits until the screen closes or toasts. */
    public static UdbLoginActivity login(String name, String pwd) throws InterruptedException {
        final UdbLoginActivity a = loginScreen(new Intent());
        ((EditText) a.findViewById(R.id.edit_uname)).setText(name);
        ((EditText) a.findViewById(R.id.edit_pwd)).setText(pwd);
        // Counted before the click, so only a toast shown after it ends the wait. A toast shown
        // earlier in the test would otherwise end it at once.
        final int toasts = ShadowToast.shownToastCount();
        click(a, R.string.yyudb_login);
        // Success finishes the screen and failure toasts, so either one ends the wait.
        SigninStandIn.await(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return a;
    }

    /** Logs in with an account that has a second check; the login screen hands over to its screen. */
    public static TwiceConfirmActivity secondCheck(String name, String pwd) throws InterruptedException {
        UdbLoginActivity a = login(name, pwd);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TwiceConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must finish and forward its result, or the caller would get the login
        // screen's result and not the check's.
        assertTrue("the result goes on to the login screen's caller",
                (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && a.isFinishing());
        return Robolectric.buildActivity(TwiceConfirmActivity.class, next).setup().get();
    }

    /** Taps the view of the screen that shows the given text. */
    public static void click(android.app.Activity a, int text) {
        // Matching is by shown text, depth first, and the first view found wins. A view earlier in
        // the tree that shows the same text takes the tap.
        View v = withText(a.getWindow().getDecorView(), a.getString(text));
        // performClick returns false when no click listener is set, so a view that only shows the
        // text fails here.
        assertTrue(v != null && v.performClick());
    }

    private static View withText(View v, String text) {
        // Any TextView, Buttons included, matches, but only on its whole text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
