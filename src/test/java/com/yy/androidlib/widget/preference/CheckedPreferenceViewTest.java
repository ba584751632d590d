/*
 * Robolectric checks of CheckedPreferenceView, built from an attribute set in a live activity. One
 * test reads the title and toggle image before and after a click, and whether the listener was
 * told. The other checks that the value image hides when only the on image is set.
 */
package com.yy.androidlib.widget.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckedPreferenceViewTest {

    /** the XML attributes give the title and the toggle images; a click flips the state and reports it */
    @Test
    public void inflatedFromAttributesAndToggles() {
        // setupActivity runs the activity's lifecycle, so the view gets a context that can resolve
        // resources.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferenceTitle, "Push")
                .addAttribute(R.attr.preferenceToggleOn, "@drawable/send_photos_able")
                .addAttribute(R.attr.preferenceToggleOff, "@drawable/send_photos_unable")
                .build();
        CheckedPreferenceView view = new CheckedPreferenceView(activity, attrs);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must still write the reported state.
        final boolean[] reported = {false};
        view.setOnCheckedChangeListener(new CheckedPreferenceView.OnCheckedChangeListener() {
            public void onCheckedChange(CheckedPreferenceView v, boolean isChecked) {
                reported[0] = isChecked;
            }
        });
        // The title TextView is the view's first child.
        assertEquals("Push", ((TextView) view.getChildAt(0)).getText().toString());
        // The view starts unchecked, so the off image is shown; getCreatedFromResId tells which
        // resource a drawable was loaded from.
        assertEquals(R.drawable.send_photos_unable,
                shadowOf(view.getValueView().getDrawable()).getCreatedFromResId());

        view.performClick();
        // One click must both check the view and pass true to the listener.
        assertTrue(view.isChecked() && reported[0]);
        assertEquals(R.drawable.send_photos_able,
                shadowOf(view.getValueView().getDrawable()).getCreatedFromResId());
    }

    /** with only the on image given, the view is hidden while unchecked and shows that image when checked */
    @Test
    public void onImageAloneShowsWhenChecked() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CheckedPreferenceView view = new CheckedPreferenceView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferenceToggleOn, "@drawable/send_photos_able").build());
        // Still unchecked with no off image set, so the value view takes no space at all rather
        // than sitting blank.
        assertEquals(View.GONE, view.getValueView().getVisibility());

        view.performClick();
        assertEquals(View.VISIBLE, view.getValueView().getVisibility());
    }
}
