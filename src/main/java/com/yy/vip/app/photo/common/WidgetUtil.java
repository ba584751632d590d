/*
 * Small UI helpers: resize an input's hint text with a size span, and open the web-view or friend
 * screens through intents carrying their expected extras.
 */
package com.yy.vip.app.photo.common;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.vip.app.photo.activity.FriendActivity;
import com.yy.vip.app.photo.activity.WebBrowserActivity;

public class WidgetUtil {

	public static void changeHintFontSize(
			EditText editText) {
		changeHintFontSize(editText, 16);
	}

	/**
	 * The size is in dip, because the span's second argument is true, and it covers the whole
	 * hint.
	 */
	public static void changeHintFontSize(
			EditText editText, int sp) {
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sp, true);
		SpannableString ss = new SpannableString(editText.getHint());
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Sets an immutable copy of the styled hint.
		editText.setHint(new SpannedString(ss));
	}
	
	public static void changeHintFontSize(TextView editText) {
		changeHintFontSize(editText, 16);
	}

	/**
	 * Same span logic for a plain TextView hint.
	 */
	public static void changeHintFontSize(TextView editText, int sp) {
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sp, true);
		SpannableString ss = new SpannableString(editText.getHint());
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannedString(ss));
	}

	/**
	 * WebBrowserActivity reads the page from "url" and its heading from "title".
	 */
	public static void openWeb(String url, String title, Context context) {
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}
	
	public static void visitFriend(Long uid, Context context){
		Intent intent = new Intent(context, FriendActivity.class);
		// The uid is stored as a boxed Long under "friend_user_id".
		intent.putExtra("friend_user_id", uid);
		context.startActivity(intent);
	}

}
