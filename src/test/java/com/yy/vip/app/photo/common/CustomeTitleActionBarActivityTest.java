/*
 * Checks the base activity's action bar: it shows the home-as-up arrow, and selecting
 * android.R.id.home is consumed, finishes the activity and leaves RESULT_CANCELED as its result.
 */
package com.yy.vip.app.photo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CustomeTitleActionBarActivityTest {

    @Test
    public void upButtonCancelsAndFinishes() {
        ActivityController<CustomeTitleActionBarActivity> controller =
                Robolectric.buildActivity(CustomeTitleActionBarActivity.class).setup();
        CustomeTitleActionBarActivity activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        // The bit test checks only the DISPLAY_HOME_AS_UP flag, whatever other display options are
        // set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A RoboMenuItem carrying the home id is passed straight to onOptionsItemSelected, the
        // same handler a tap on the up arrow reaches, without building a menu.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
