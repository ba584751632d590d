/*
 * Base activity that shows the action bar's up arrow and treats a tap on it as cancel: it sets
 * RESULT_CANCELED and finishes, so an activity started for a result reports cancellation. All
 * other menu items get the default handling.
 */
package com.yy.vip.app.photo.common;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomeTitleActionBarActivity extends ActionBarActivity {

	private ImageView imageView;
	private TextView textView;
	private View customView;
	private LinearLayout custome_title_icon_linearlayout;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result ;
		if (item.getItemId() ==  android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		}else{
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}

}
