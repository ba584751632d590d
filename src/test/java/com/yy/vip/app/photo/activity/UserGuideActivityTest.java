/*
 * Covers the first-run guide. With fresh preferences, SplashActivity opens UserGuideActivity,
 * whose ViewPager starts on page 1 and springs back from page 0. On page 4 it opens LoginActivity,
 * finishes, and clears welcome_show so that later starts skip the guide. The second test recreates
 * the activity and counts the guide images that still have a drawable.
 */
package com.yy.vip.app.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    /** The first start shows the guide; its last page opens the login chooser and it is not shown again. */
    @Test
    public void guideIsShownOnceThenTheLoginChooser() throws Exception {
        SharedPreferences prefs = AppTestSupport.freshApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(UserGuideActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());

        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_photos);
        // The pager opens on index 1, not 0, and a move to 0 is turned back to 1 once the main
        // looper has run.
        assertEquals(1, pages.getCurrentItem());
        assertFalse(guide.getSupportActionBar().isShowing());
        pages.setCurrentItem(0);
        AppTestSupport.settle(0);
        assertEquals(1, pages.getCurrentItem());
        // Selecting index 4 is what triggers the hand-over to the login chooser and the write to
        // the preferences.
        pages.setCurrentItem(4);

        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(prefs.getBoolean("welcome_show", true));

        // A second start with the same preferences goes straight to the chooser, since
        // welcome_show is now false.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }

    /** Made anew by the system (as after a rotation), the guide's pages still show their pictures. */
    @Test
    public void recreatedGuideShowsItsPictures() throws Exception {
        AppTestSupport.freshApp();
        ViewPager pages = (ViewPager) Robolectric.buildActivity(UserGuideActivity.class).setup().recreate().get()
                .findViewById(R.id.guide_photos);
        AppTestSupport.settle(0);
        int pictures = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            pictures += ((ImageView) pages.getChildAt(i).findViewById(R.id.splash_image)).getDrawable() != null ? 1 : 0;
        }
        // Three of the pager's current children must show a drawable after recreate(), which
        // destroys the activity and builds it again from saved state.
        assertEquals(3, pictures);
    }
}
