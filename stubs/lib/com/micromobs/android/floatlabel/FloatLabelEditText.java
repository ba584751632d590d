// Stand-in for the float-label field (com.micromobs.android.floatlabel, not served by any
// registry): an EditText under a small label. The label shows the field's hint once text is typed,
// or a temporary hint (setTempHint) until the text next changes. The layout gives the hint and the
// input type with android:hint and android:inputType.
package com.micromobs.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabelEditText extends LinearLayout {
	private final TextView label;
	private final EditText editText;
	private final CharSequence hint;

	public FloatLabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// sorted by attribute id, as obtainStyledAttributes needs
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.hint, android.R.attr.inputType });
		hint = a.getText(0);
		int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
		a.recycle();

		label = new TextView(context);
		label.setTextSize(12);
		label.setText(hint);
		label.setVisibility(View.INVISIBLE);
		addView(label);

		editText = new EditText(context);
		editText.setHint(hint);
		editText.setInputType(inputType);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				label.setText(hint);
				label.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setTempHint(String tempHint) {
		label.setText(tempHint);
		label.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean performClick() {
		editText.requestFocus();
		return super.performClick();
	}
}
