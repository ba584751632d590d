/*
 * Shows one photo passed in as the "photoData" extra, with its location, label, praise count,
 * comment count and comment list, and lets a user who is not the photo's owner place a short text
 * comment on it. Tapping the photo records the touch point and opens the input popup. The send
 * button checks the text, copies it into a preview label and enters edit mode, where dragging
 * moves the preview and updates x and y. The finish menu item posts the text and the position in
 * dip; when the reply's "result" is true, it adds a local comment to the front of the list and
 * redraws the list. The cancel and finish menu items must exist, through onCreateOptionsMenu,
 * before edit mode is entered.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.http.FormEntry;
import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.common.TimeUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoComment;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentActivity extends ActionBarActivity {

	/**
	 * Last touch position in pixels, relative to photoView, and null until the first touch. It is
	 * sent to the server in dip and added unchanged to the result in onActivityResult.
	 */
	private Float x, y;
	private ImageView photoView;
	private LinearLayout commentList;
	private TextView commentTextPreview;
	private EditText inputCommentText;
	private Button finishBtn;
	private ListView commentPopupList;
	private View blackMask;
	private TextView editStatusTips;

	/**
	 * True from a valid send-button press until cancelEditStatus runs. While it is set, drags move
	 * the preview and photo clicks do not reopen the input popup.
	 */
	private boolean isEdit = false;

	private LinearLayout dataContainer;
	private LinearLayout commentInputContainer;

	/**
	 * Both are set by onCreateOptionsMenu, and gotoEditStatus and cancelEditStatus show or hide
	 * them, so the menu must be created before either of those runs.
	 */
	private MenuItem cancelMenu;
	private MenuItem finishMenu;

	private PhotoData photoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_comment);

		// The extra is required, because every label filled below and the comment post read from
		// this object.
		photoData = (PhotoData) getIntent().getExtras().get("photoData");

		TextView location = (TextView) findViewById(R.id.photo_location);
		location.setText(photoData.getLocation());

		TextView photoLabel = (TextView) findViewById(R.id.photo_label);
		photoLabel.setText(photoData.getLabel());

		TextView praiseNum = (TextView) findViewById(R.id.photo_praise_num);
		praiseNum.setText("" + photoData.getPraiseNum());

		TextView commentNum = (TextView) findViewById(R.id.comment_num);
		commentNum.setText("" + photoData.getCommentNum());

		editStatusTips = (TextView) findViewById(R.id.edit_status_tips);

		photoView = (ImageView) findViewById(R.id.photo_content);
		ImageLoader.getInstance().displayImage(photoData.getPhotoUrl(), photoView);
		photoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				// On press, the point is stored and x is pulled left so that a 60dip-wide preview
				// still fits. With a 720px view at density 2 (120px), a touch at 650 becomes 600,
				// and a view narrower than the content gives 0. Returning false lets the click
				// listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();

					int width = v.getWidth();
					int contentWidth = 60;
					contentWidth = DimensionUtil.dipToPx(CommentActivity.this, contentWidth);

					if (x + contentWidth > width) {
						x = (float) (width - contentWidth);
						if (x < 0) {
							x = 0f;
						}
					}
				} else if (isEdit) {
					// In edit mode, moves and releases put the preview's top-left corner at the
					// finger and are consumed, so no click follows them.
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
						x = event.getX();
						y = event.getY();

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commentTextPreview.getLayoutParams();
						params.leftMargin = x.intValue();
						params.topMargin = y.intValue();

						commentTextPreview.setLayoutParams(params);

						return true;
					}
				}
				return false;
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input popup opens only for a viewer who is not the photo's owner, and only
				// outside edit mode.
				if (photoData.getUid() != AppData.getInstance().getLoginUser().getUid()) {
					if (!isEdit) {
						blackMask.setVisibility(View.VISIBLE);
						commentInputContainer.setVisibility(View.VISIBLE);
						commentPopupList.setVisibility(View.VISIBLE);
						inputCommentText.setVisibility(View.VISIBLE);
						finishBtn.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(v.getContext(), getResources().getString(R.string.toast_comment_self), 2).show();
				}
			}
		});

		commentList = (LinearLayout) findViewById(R.id.comment_list);

		dataContainer = (LinearLayout) findViewById(R.id.data_container);
		commentInputContainer = (LinearLayout) findViewById(R.id.comment_input_container);

		// This call needs commentList, which is assigned just above.
		refreshCommentData();

		commentTextPreview = (TextView) findViewById(R.id.photo_comment_preview);
		inputCommentText = (EditText) findViewById(R.id.photo_label_input);

		finishBtn = (Button) findViewById(R.id.send_photo_btn);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed and stripped of CR, LF and tab, and only 1 to 10 characters
				// pass. For example, " ab" + newline + "cd " becomes "abcd", with length 4.
				String text = removeWhiteSpace(inputCommentText.getText().toString());

				if (text == null || text.length() == 0) {
					Toast.makeText(CommentActivity.this, getResources().getString(R.string.toast_comment_empty), 3).show();
				} else if (text.length() > 10) {
					Toast.makeText(CommentActivity.this, getResources().getString(R.string.toast_comment_length), 3).show();
				} else {
					InputMethodManager imm = (InputMethodManager) CommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when a focused view with a window token exists.
					if (CommentActivity.this.getCurrentFocus() != null && CommentActivity.this.getCurrentFocus().getWindowToken() != null)
						imm.hideSoftInputFromWindow(CommentActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

					commentTextPreview.setText(text);

					blackMask.setVisibility(View.GONE);
					commentInputContainer.setVisibility(View.GONE);
					commentPopupList.setVisibility(View.GONE);
					inputCommentText.setVisibility(View.GONE);
					finishBtn.setVisibility(View.GONE);

					// The input text is left in place, because the finish menu item reads it
					// again.
					gotoEditStatus();
				}
			}
		});

		// The mask consumes every touch it receives, so views under the popup cannot be tapped
		// through it.
		blackMask = findViewById(R.id.black_mask);
		blackMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		commentPopupList = (ListView) findViewById(R.id.comment_popup_list);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for request code 13 gets the current x and y in pixels added, is passed on
		// to this activity's caller, and this activity then closes.
		if (requestCode == 13) {
			if (resultCode == RESULT_OK) {
				data.putExtra("x", x);
				data.putExtra("y", y);

				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up button closes the activity with RESULT_CANCELED.
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (id == R.id.cancel) {
			cancelEditStatus();
			return true;
		} else if (id == R.id.finish) {
			// Edit mode ends first, so the screen returns to the list whether or not the post
			// later succeeds.
			cancelEditStatus();
			final String comment = removeWhiteSpace(inputCommentText.getText().toString());

			if (comment == null || comment.length() <= 0) {
				Toast.makeText(this, getResources().getString(R.string.toast_comment_empty), 2).show();
			} else {
				final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process_tips));

				final AppUser loginUser = AppData.getInstance().getLoginUser();
				// The position is sent in dip so it does not depend on screen density. The
				// callback dismisses the progress dialog on every outcome.
				AsyncHttp.post("http://m.photoservice.example/service/photo/photo/addComment", Arrays.asList(
						new FormEntry(FormEntry.Type.String, "uid", "" + loginUser.getUid()),
						new FormEntry(FormEntry.Type.String, "toUid", "" + photoData.getUid()),
						new FormEntry(FormEntry.Type.String, "x", "" + DimensionUtil.pxToDip(this, x)),
						new FormEntry(FormEntry.Type.String, "y", "" + DimensionUtil.pxToDip(this, y)),
						new FormEntry(FormEntry.Type.String, "content", comment),
						new FormEntry(FormEntry.Type.String, "nickName", loginUser.getNickName()),
						new FormEntry(FormEntry.Type.String, "logo", loginUser.getLogoUrl()),
						new FormEntry(FormEntry.Type.String, "photoId", photoData.getPhotoId() + "")
				),  new AsyncHttp.Callback() {
					@Override
					public void onResult(final String httpUrl, final boolean success, final int mStatusCode, final String result) {
						dialog.dismiss();

						// The "desc" toast shows whenever the call returns 200, whether "result"
						// is true or false. Only a true result adds the comment locally.
						if (success && mStatusCode == 200) {
							JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
							if (jsonNode.get("result").asBoolean()) {
								PhotoComment photoComment = new PhotoComment();
								photoComment.setContent(comment);
								photoComment.setUid(AppData.getInstance().getLoginUser().getUid());
								photoComment.setNickName(loginUser.getNickName());
								photoComment.setLogo(loginUser.getLogoUrl());
								photoComment.setToUid(photoData.getUid());
								photoComment.setX(DimensionUtil.pxToDip(CommentActivity.this, x));
								photoComment.setY(DimensionUtil.pxToDip(CommentActivity.this, y));
								photoComment.setLastModify(new Date().getTime());
								photoComment.setPhotoId(photoData.getPhotoId());

								List<PhotoComment> comments = photoData.getComments();
								if (comments == null) {
									comments = new ArrayList<PhotoComment>();
									photoData.setComments(comments);
								}
								// The comment is inserted at index 0 so that refreshCommentData,
								// which walks the list in order, shows it first. The count label
								// then shows the incremented total.
								comments.add(0, photoComment);
								photoData.setCommentNum(photoData.getCommentNum() + 1);
								((TextView) findViewById(R.id.comment_num)).setText("" + photoData.getCommentNum());

								refreshCommentData();
							}
							Toast.makeText(CommentActivity.this, jsonNode.get("desc").asText(), 2).show();
						} else {
							Toast.makeText(CommentActivity.this, getResources().getString(R.string.toast_comment_networkerror), 2).show();
						}
					}
				});
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void gotoEditStatus() {
		isEdit = true;

		commentList.setVisibility(View.GONE);
		dataContainer.setVisibility(View.GONE);
		commentInputContainer.setVisibility(View.VISIBLE);
		// Setting these items needs the menu from onCreateOptionsMenu.
		cancelMenu.setVisible(true);
		finishMenu.setVisible(true);
		commentTextPreview.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commentTextPreview.getLayoutParams();
		editStatusTips.setText("拖放评论到想放置的位置，点击上面的完成即可");
		// The margins centre the preview over the photo. A 600px-wide photo and a 100px-wide
		// preview give a left margin of 250.
		params.leftMargin = (photoView.getWidth() - commentTextPreview.getWidth()) / 2;
		params.topMargin = (photoView.getHeight() - commentTextPreview.getHeight()) / 2;
	}

	/**
	 * Restores the list and data views and hides the preview, the input area and both menu items.
	 * isEdit is cleared last.
	 */
	private void cancelEditStatus() {
		commentList.setVisibility(View.VISIBLE);
		dataContainer.setVisibility(View.VISIBLE);
		commentTextPreview.setVisibility(View.GONE);
		commentInputContainer.setVisibility(View.GONE);
		cancelMenu.setVisible(false);
		finishMenu.setVisible(false);
		editStatusTips.setText("轻触照片进行评论");

		isEdit = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comment, menu);

		cancelMenu = menu.findItem(R.id.cancel);
		finishMenu = menu.findItem(R.id.finish);
		return true;
	}

	/**
	 * Returns null for null input. Otherwise it trims both ends and removes every CR, LF and tab,
	 * keeping inner spaces.
	 */
	private String removeWhiteSpace(String str) {
		if (str != null) {
			Pattern p = Pattern.compile("\\r|\\n|\\t");
			Matcher m = p.matcher(str.trim());
			str = m.replaceAll("");
		}

		return str;
	}

	/**
	 * Rows are rebuilt only for a non-empty list, so with no comments the existing children stay.
	 * Each comment becomes one inflated row with name, relative time, content and logo, in list
	 * order.
	 */
	private void refreshCommentData() {
		List<PhotoComment> commentDatas = photoData.getComments();
		if (commentDatas != null && commentDatas.size() > 0) {
			commentList.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);

			for (PhotoComment commentData : commentDatas) {
				View comment = inflater.inflate(R.layout.list_item_comment, null);
				TextView nickName = (TextView) comment.findViewById(R.id.nick_name);
				nickName.setText(commentData.getNickName());

				TextView postTime = (TextView) comment.findViewById(R.id.post_time);
				postTime.setText(TimeUtil.getTimeTips(commentData.getLastModify()));

				TextView content = (TextView) comment.findViewById(R.id.comment_content);
				content.setText(commentData.getContent());

				RoundImageView logoView = (RoundImageView) comment.findViewById(R.id.logo);
				ImageLoader.getInstance().displayImage(commentData.getLogo(), logoView);

				commentList.addView(comment);
			}
		}
	}
}
