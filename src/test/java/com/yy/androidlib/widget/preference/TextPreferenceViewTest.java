/*
 * A single Robolectric test that TextPreferenceView takes its title and value from attributes, and
 * that setValue with a string resource id shows the resolved text.
 */
package com.yy.androidlib.widget.preference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextPreferenceViewTest {

    @Test
    public void titleAndValueFromAttributes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextPreferenceView view = new TextPreferenceView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferenceTitle, "City")
                .addAttribute(R.attr.preferenceValue, "Guangzhou")
                .build());
        assertEquals("City", view.getTitle().toString());
        // valueView is read directly; this test sits in the view's own package.
        assertEquals("Guangzhou", view.valueView.getText().toString());
        view.setValue(R.string.all_photos);
        // getValue returns the resolved string, not the id passed in.
        assertEquals(activity.getString(R.string.all_photos), view.getValue());
        assertEquals(view.getValue(), view.valueView.getText().toString());
    }
}
