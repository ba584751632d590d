/*
 * Checks that ViewPagerTab keeps a RadioGroup and a pager in step. The pager has two plain
 * TextView pages and the group two radio buttons. A tab click must move the pager, and a page
 * change must check the matching tab.
 */
package com.yy.androidlib.widget.tab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yy.androidlib.widget.SwipeControllableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabTest {

    /** a tab click turns the pager to its page, and a page change checks its tab */
    @Test
    public void tabsAndPagesFollowEachOther() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        SwipeControllableViewPager pager = new SwipeControllableViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }

            // Each page view is itself the key object instantiateItem returns.
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        RadioGroup tabs = new RadioGroup(activity);
        for (int i = 0; i < 2; i++) {
            RadioButton tab = new RadioButton(activity);
            // RadioGroup tracks the checked button by id, so each tab needs its own generated id.
            tab.setId(View.generateViewId());
            tabs.addView(tab);
        }
        // The instance isn't kept; the test relies on what its constructor attaches to the pager
        // and the group.
        new ViewPagerTab(pager, tabs);

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Checking goes by id, so the first button's id must be the group's checked id.
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
    }
}
