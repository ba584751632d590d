/*
 * Shows a cropped photo inside a square container and lets the user type a short comment, which
 * appears as a label that can be dragged over the photo. onCreate reads the photo Uri, the
 * location flag and a starting x/y from the intent extras, then wires the listeners. A touch on
 * the label sets isLabelSelected, and while it is set the photo's touch listener moves the label
 * through moveCommentText. When the root KbRelativeLayout changes size,
 * CommentInputLayoutChangeListener resizes the square and rescales the label margins. The finish
 * button returns the comment and the label position in dip with RESULT_OK.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.widget.KbRelativeLayout;

public class EditPhotoLabelActivity extends ActionBarActivity {

    @InjectView(R.id.photo_label) TextView commentText;
    @InjectView(R.id.photo_location) TextView photoLocation;
    @InjectView(R.id.photo_label_input) EditText inputCommentText;
    @InjectView(R.id.crop_image) ImageView photoImage;
    @InjectView(R.id.change_layout) KbRelativeLayout changeLayout;
    @InjectView(R.id.label_container) FrameLayout layoutContainer;
    @InjectView(R.id.close_comment) ImageButton closeBtn;
    @InjectView(R.id.send_photo_btn) ImageButton finishBtn;

    /**
     * Set on ACTION_DOWN by the label's touch listener and read by the photo's listener, which
     * only drags while it is true. Both listeners clear it on ACTION_UP.
     */
    private boolean isLabelSelected = false;
    /**
     * True when the incoming x or y is negative. The next size change centres the label and resets
     * this to false.
     */
    private boolean needMakeCenter = false;
    /**
     * Bound to the main looper so the delayed text refresh after a resize runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_edit_photo_label);

        ButterKnife.inject(this);
        Bundle bundle = getIntent().getExtras();
        // Requires an extra "extract_crop_file" holding the photo Uri.
        Uri photoUri = (Uri) bundle.get("extract_crop_file");

        // Once the image has loaded, the view's height is set to its width so the photo is shown
        // as a square.
        ImageLoader.getInstance().displayImage(photoUri.toString(), photoImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = layoutParams.width;
                view.setLayoutParams(layoutParams);
            }
        });

        photoLocation.setText(AppData.getInstance().getCity());
        // getBoolean returns false for a missing key, so the location text is shown only when the
        // caller passes "location_and_comment_tips" as true.
        if (bundle.getBoolean("location_and_comment_tips") == false) {
            photoLocation.setVisibility(View.GONE);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The label starts as the gray hint text until some non-blank input arrives.
        commentText.setText(getResources().getString(R.string.comment_hint));
        commentText.setTextColor(getResources().getColor(R.color.gray));

        inputCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label mirrors the input after trimming it and stripping every CR, LF and
                // tab. Non-empty text is shown in rose red; otherwise the gray hint comes back.
                String newstring = removeWhiteSpace(editable.toString());
                if (newstring != null && newstring.length() > 0) {
                    commentText.setText(newstring);
                    commentText.setTextColor(getResources().getColor(R.color.roseRed));
                }
                else {
                    commentText.setText(getResources().getString(R.string.comment_hint));
                    commentText.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        changeLayout.setOnSizeChangedListener(new CommentInputLayoutChangeListener());

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation keeps the activity open with a toast if the cleaned text is empty or
                // longer than 10 characters. For example, "  hi\n " becomes "hi", length 2, and is
                // accepted.
                String comment = removeWhiteSpace(inputCommentText.getText().toString());
                if (comment == null || comment.length() == 0) {
                    Toast.makeText(EditPhotoLabelActivity.this, getResources().getString(R.string.toast_comment_empty), 3).show();
                } else if (comment.length() > 10) {
                    Toast.makeText(EditPhotoLabelActivity.this, getResources().getString(R.string.toast_comment_length), 3).show();
                } else {
                    // Reuses the launching intent as the result, so its original extras go back to
                    // the caller along with the new ones.
                    Intent intent = EditPhotoLabelActivity.this.getIntent();
                    intent.putExtra("comment", comment);
                    // The label margins are scaled from the container width up to the root width,
                    // then converted to dip. Example: leftMargin 100, container 720, root 1080
                    // gives 100*1080/720 = 150 px before conversion.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commentText.getLayoutParams();
                    float l = layoutParams.leftMargin;
                    float t = layoutParams.topMargin;
                    int layoutSize = layoutContainer.getWidth();
                    int viewSize = changeLayout.getWidth();
                    intent.putExtra("labelX", DimensionUtil.pxToDip(EditPhotoLabelActivity.this, viewSize * l / layoutSize));
                    intent.putExtra("labelY", DimensionUtil.pxToDip(EditPhotoLabelActivity.this, viewSize * t / layoutSize));

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // getInt gives 0 for missing keys, which places the label at top-left. Negative values
        // defer the placement to centring in onSizeChanged, because that centring needs the
        // label's measured width and height.
        int x = bundle.getInt("x");
        int y = bundle.getInt("y");
        if (x < 0 || y < 0) {
            needMakeCenter = true;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commentText.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            commentText.setLayoutParams(layoutParams);
        }

        // Only records whether the label is pressed. Returning false leaves the event unconsumed.
        commentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isLabelSelected = true;
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isLabelSelected = false;
                }
                return false;
            }
        });

        // Keeps per-gesture offsets. xstart/ystart are the finger position minus the label's
        // current laid-out position and are used while moving. leftMargin/topMargin are the finger
        // position minus the layout-param margins and are used to commit the drop on ACTION_UP.
        photoImage.setOnTouchListener(new View.OnTouchListener() {
            float xstart = 0.0f;
            float ystart = 0.0f;
            float leftMargin = 0.0f;
            float topMargin = 0.0f;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commentText.getLayoutParams();

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isLabelSelected) {
                        xstart = motionEvent.getRawX() - commentText.getLeft(); // 起点位置
                        ystart = motionEvent.getRawY() - commentText.getTop();

                        leftMargin = motionEvent.getRawX() - layoutParams.leftMargin;
                        topMargin = motionEvent.getRawY() - layoutParams.topMargin;
                    }
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isLabelSelected) {
                        // During a move the label is only repositioned with layout(); its params
                        // stay unchanged until ACTION_UP commits them.
                        moveCommentText(layoutParams, motionEvent, xstart, ystart, false);
                    }
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (isLabelSelected) {
                        moveCommentText(layoutParams, motionEvent, leftMargin, topMargin, true);
                    }
                    // Cleared on every ACTION_UP, even when no drag took place.
                    isLabelSelected = false;
                }
                return false;
            }
        });
        photoImage.setLongClickable(true);
    }

    /**
     * Computes the new position as the raw finger coordinate minus the offset, then clamps it to
     * the photo bounds. Example: rawX 500 with offset 120 gives 380; with a 200 px label on a 540
     * px photo, 380+200 > 540, so the left edge becomes 340. layoutFlag chooses between storing
     * the result in the params (a lasting move) and a direct layout() call.
     */
    private void moveCommentText(FrameLayout.LayoutParams layoutParams, MotionEvent motionEvent,
                                 float xstart, float ystart, boolean layoutFlag) {
        // 位移后位置
        int newLeftMargin = (int) (motionEvent.getRawX() - xstart);

        int newTopMargin = (int) (motionEvent.getRawY() - ystart);

        // 限制移动范围
        if(newLeftMargin < 0) {
            newLeftMargin = 0;
        }
        else if (commentText.getWidth() + newLeftMargin > photoImage.getWidth()) {
            newLeftMargin = photoImage.getWidth() - commentText.getWidth();
        }

        if(newTopMargin > photoImage.getHeight() - commentText.getHeight()) {
            newTopMargin = photoImage.getHeight() - commentText.getHeight();
        }
        // The top check runs after the bottom check, so when the label is taller than the photo it
        // ends at 0.
        if(newTopMargin < 0) {
            newTopMargin = 0;
        }

        if (layoutFlag == true) {
            layoutParams.leftMargin = newLeftMargin;
            layoutParams.topMargin = newTopMargin;
            commentText.setLayoutParams(layoutParams);
        } else {
            commentText.layout(newLeftMargin,
                    newTopMargin,
                    commentText.getWidth() + newLeftMargin,
                    commentText.getHeight() + newTopMargin);
        }
    }

    /**
     * Trims the input, then removes every CR, LF and tab, so "a\tb " becomes "ab". A null input is
     * returned as is.
     */
    private String removeWhiteSpace(String input){
        if (input != null) {
            Pattern p = Pattern.compile("\\r|\\n|\\t");
            Matcher m = p.matcher(input.trim());
            return m.replaceAll("");
        }
        return input;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class CommentInputLayoutChangeListener implements KbRelativeLayout.OnSizeChangedListener {

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Acts only on a real change. The square side is the smaller of width and height, so
            // the square always fits.
            if (w != oldw || h != oldh) {
                int size = w;
                if (w> h) {
                    size = h;
                }

                ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
                // A negative width means the container still holds a layout constant rather than a
                // pixel size, as on the first call. Using oldSize = size then makes the scale
                // factor 1 and marks the first placement with needMove.
                int oldSize = layoutParams.width;
                boolean needMove = false;
                if (oldSize < 0) {
                    oldSize = size;
                    needMove = true;
                }
                layoutParams.height = size;
                layoutParams.width = size;
                layoutContainer.setLayoutParams(layoutParams);
                int l = (w - size) / 2;

                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) commentText.getLayoutParams();

                if (needMakeCenter == true) {
                    needMakeCenter = false;
                    int xCenter = (int) ((size - commentText.getWidth()) / 2.0);
                    int yCenter = (int) ((size - commentText.getHeight()) / 2.0);
                    layoutParams2.leftMargin = xCenter;
                    layoutParams2.topMargin = yCenter;
                }


                int leftMargin = layoutParams2.leftMargin;
                int topMargin = layoutParams2.topMargin;

                // Margins scale with the square. Example: margin 300, oldSize 1080, size 720 gives
                // 300*720/1080 = 200.
                leftMargin = (int)(leftMargin * ((float)size / oldSize));
                topMargin = (int)(topMargin * ((float)size / oldSize));

                int labelWidth = commentText.getWidth();
                int labelHeight = commentText.getHeight();
                // getHeight is 0 before the first layout, so 28dp stands in for the label height.
                if (labelHeight == 0) {
                    labelHeight = DimensionUtil.dipToPx(getBaseContext(), 28.0f);
                }
                // A label overflowing the right edge is pinned to it, using at least 60dp as its
                // width. On the first placement the label is instead nudged 15dp left and clamped
                // at 0.
                if (leftMargin + labelWidth > size) {
                    int width60 = DimensionUtil.dipToPx(getBaseContext(), 60.0f);
                    if (labelWidth < width60) {
                        labelWidth = width60;
                    }
                    leftMargin = size - labelWidth;
                }
                else if (needMove) {
                    leftMargin -= DimensionUtil.dipToPx(getBaseContext(), 15.0f);
                    if (leftMargin < 0) {
                        leftMargin = 0;
                    }
                }
                // The same pinning applies at the bottom edge with a 28dp minimum height, and the
                // same 15dp nudge upward on the first placement.
                if (topMargin + labelHeight > size) {
                    int height28 = DimensionUtil.dipToPx(getBaseContext(), 28.0f);
                    if (labelHeight < height28) {
                        labelHeight = height28;
                    }
                    topMargin = size - labelHeight;
                }
                else if (needMove) {
                    topMargin -= DimensionUtil.dipToPx(getBaseContext(), 15.0f);
                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                }

                // The label's current bounds are scaled separately and applied with layout(), so
                // it moves at once, while the updated params serve later layout passes.
                int commentLeft = commentText.getLeft();
                int commentTop = commentText.getTop();
                int afterLeft = (int)(commentLeft * ((float)size / oldSize));
                int afterTop = (int)(commentTop * ((float) size / oldSize));
                int commentRight = commentText.getRight();
                int commentBottom = commentText.getBottom();

                layoutParams2.leftMargin = leftMargin;
                layoutParams2.topMargin = topMargin;

                commentText.setLayoutParams(layoutParams2);

                // The container is centred horizontally at l = (w - size) / 2, and the photo fills
                // the square.
                layoutContainer.layout(l, layoutContainer.getTop(), l + size, size);
                photoImage.layout(0, layoutContainer.getTop(), size, size);
                commentText.layout(afterLeft, afterTop, commentRight-commentLeft+afterLeft, commentBottom-commentTop+afterTop);

                // After 150 ms the label's own text is assigned to it again, which refreshes the
                // label after the manual layout calls above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentText.setText(commentText.getText());
                    }
                }, 150);
            }
        }
    }
}
