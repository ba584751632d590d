/*
 * A preference row showing a text value to the right of the title: the value sits in a nested
 * RelativeLayout that fills the space right of the title and aligns the text to that space's right
 * edge. setValue stores the string through the superclass and then writes it into the text view.
 */
package com.yy.androidlib.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

/**
 * Preference View Supports Text Description to illustrate select values.
 *
 */
public class TextPreferenceView extends PreferenceView<String> {
	private static final int DEFAULT_CONTENT_SIZE = 14;
	protected final TextView valueView;

    public TextPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);

        final RelativeLayout valueLayout = new RelativeLayout(context);
		final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, TITLE_VIEW_ID);
		valueLayout.setLayoutParams(lp);
		// A 40 pixel left padding keeps a gap between the title and the value text.
		valueLayout.setPadding(40, 0, 0, 0);

		valueView = createValueView(context, attrs);
		valueLayout.addView(valueView);

		addView(valueLayout);
    }

	protected TextView createValueView(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextPreferenceView);
		
		final TextView valueView = new TextView(context);

		valueView.setText(typedArray
				.getText(R.styleable.TextPreferenceView_preferenceValue));

		valueView
				.setTextSize(typedArray
						.getDimensionPixelSize(
								R.styleable.TextPreferenceView_preferenceValueTextSize,
								DEFAULT_CONTENT_SIZE));

		valueView.setTextColor(typedArray
				.getColor(R.styleable.TextPreferenceView_preferenceValueTextColor,
						context.getResources().getColor(R.color.text_grey)));
		
		// Defaults to one line when preferenceLine is unset.
		valueView.setMaxLines(typedArray.getInt(R.styleable.TextPreferenceView_preferenceLine, 1));

		typedArray.recycle();

		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		valueView.setLayoutParams(lp);
		return valueView;
	}
	
	public void setValueTextSize(float size){
	    valueView.setTextSize(size);
	}
	
	public void setValueTextColor(int color){
	    valueView.setTextColor(color);
	}

	public void setValue(int res) {
		// The resource is resolved to a string and routed through the String overload, so the
		// stored value and the shown text stay in step.
		setValue(this.getContext().getString(res));
	}
	
	public void showArrow(){
	    valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
	    // 20 pixels separate the text from the arrow drawn at its right end.
	    valueView.setCompoundDrawablePadding(20);
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		// Runs even when the superclass skipped an equal value, so the text is always rewritten.
		valueView.setText(value);
	}
}
