package com.yy.androidlib.widget.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Simple preference item, supports title with simple description.
 *
 */
public class SimplePreferenceView extends PreferenceView<Object> {

    /**
     * Adds nothing beyond the title; the value type is Object.
     */
    public SimplePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
