/*
 * A toggle preference row whose right-hand image reflects a checked flag: a click flips the flag
 * through setChecked, which stores it and calls updateView to swap or hide the image, and then the
 * optional listener hears the new state. Calling setChecked from code changes the image but does
 * not notify the listener.
 */
package com.yy.androidlib.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.yy.androidlib.widget.R;

/**
 * Preference for Switching
 *
 */
public class CheckedPreferenceView extends ImagePreferenceView {
    private boolean checked;
    /**
     * Drawable resource ids for the checked and unchecked states; 0 means the attribute was not
     * set.
     */
    private int toggleOn;
    private int toggleOff;
    private OnCheckedChangeListener callback;

    public interface OnCheckedChangeListener {
        public void onCheckedChange(CheckedPreferenceView view, boolean isChecked);
    }

    public CheckedPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CheckedPreferenceView);
        toggleOn = typedArray.getResourceId(R.styleable.CheckedPreferenceView_preferenceToggleOn, 0);
        toggleOff = typedArray.getResourceId(R.styleable.CheckedPreferenceView_preferenceToggleOff, 0);
        typedArray.recycle();
        // The flag starts false, so this applies the unchecked look; with no toggleOff image the
        // image is hidden from the start.
        updateView();
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checked) {
                    setChecked(false);
                } else {
                    setChecked(true);
                }
                // The listener is called after the state change, so it receives the new value,
                // e.g. true after a click on an unchecked row.
                if (null != callback) {
                    callback.onCheckedChange(CheckedPreferenceView.this, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Checked always makes the view visible again; with no toggleOn image, whatever image it
     * already holds stays shown.
     */
    private void updateView() {
        if (checked) {
            if (0 != toggleOn) {
                getValueView().setImageResource(toggleOn);
            }
            getValueView().setVisibility(View.VISIBLE);
        } else {
            if (0 != toggleOff) {
                getValueView().setImageResource(toggleOff);
            } else {
                getValueView().setVisibility(View.GONE);
            }
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateView();
    }

    public boolean isChecked() {
        return checked;
    }
}
