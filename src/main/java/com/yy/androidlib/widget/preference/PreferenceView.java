/*
 * Base for the preference rows: a RelativeLayout that builds a styled title from XML attributes in
 * its constructor and holds a typed value. Subclasses override createTitleView to change the
 * title, and they add their own value views after this constructor returns. setValue only stores
 * the value; the listener is told only when a subclass calls notifyChange.
 */
package com.yy.androidlib.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Basic preference item, supports title with simple description.
 *
 */
public abstract class PreferenceView<T> extends RelativeLayout {
    /**
     * Fixed id given to the title so sibling views can be placed with rules such as RIGHT_OF; it
     * only needs to be unique within this layout.
     */
    protected static final int TITLE_VIEW_ID = 1;
    private static final int DEFAULT_TITLE_SIZE = 16;

    private T value;
    private TextView titleView;
    private OnPreferenceChangeListener<T> onPreferenceChangeListener;

    public interface OnPreferenceChangeListener<T> {
        public void onPreferenceChange(PreferenceView view, T value);
    }

    public PreferenceView(Context context) {
        this(context, null);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createTitleView can be overridden, so a subclass version runs here before the subclass's
        // own fields are set.
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        titleView = createTitleView(context, attrs);
        addView(titleView);
    }

    protected TextView createTitleView(Context context, AttributeSet attrs) {
        final TextView titleView = new TextView(context);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PreferenceView);
        titleView.setText(typedArray
                .getText(R.styleable.PreferenceView_preferenceTitle));
        titleView.setTextSize(typedArray
                .getDimensionPixelSize(
                        R.styleable.PreferenceView_preferenceTitleTextSize,
                        DEFAULT_TITLE_SIZE));
        titleView.setTextColor(typedArray
                .getColor(
                        R.styleable.PreferenceView_preferenceTitleTextColor,
                        context.getResources().getColor(R.color.black)));
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);

        titleView.setId(TITLE_VIEW_ID);

        typedArray.recycle();
        return titleView;
    }

    public void setTitle(int res) {
        titleView.setText(res);
    }

    public void setTitle(CharSequence s) {
        titleView.setText(s);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setValue(T value) {
        // Equal values, including two nulls, are ignored; neither branch calls notifyChange.
        if (isEqual(this.value, value)) {
            return;
        } else {
            this.value = value;
        }
    }

    private boolean isEqual(T left, T right) {
        // Null-safe comparison: null equals only null, otherwise the left value's equals decides.
        return (left == null ? right == null
                : left.equals(right));
    }

    protected void notifyChange() {
        if (null != onPreferenceChangeListener) {
            // Passes the value currently stored, not one supplied by the caller.
            onPreferenceChangeListener.onPreferenceChange(this, this.value);
        }
    }

    public T getValue() {
        return this.value;
    }

    protected CharSequence getTitle() {
        return titleView.getText();
    }
    
    protected TextView getTitleView(){
        return titleView;
    }

    public void setOnPreferenceChangeListener(
            OnPreferenceChangeListener<T> onPreferenceChangeListener) {
        this.onPreferenceChangeListener = onPreferenceChangeListener;
    }

}
