/*
 * Shows a bitmap in a zoomable view under a square crop window of side cropWidth. A crop-button
 * press or a single tap saves both the full image and the square region to files. The result then
 * goes back to the caller, or on to another activity whose OK result is passed through. The host
 * must call the setters before the view is created, because onCreateView reads the bitmap and
 * sizes once for layout and scaling. cropImage maps the window into source-bitmap pixels on the UI
 * thread and writes files on a background thread. It then posts back to the main looper to build
 * the result Intent, carrying the tap position in x and y.
 */
package com.yy.vip.app.photo.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.FileUtil;
import com.yy.vip.app.photo.common.ImageUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.Date;

public class CropPhotoFragment extends Fragment {
	@InjectView(R.id.top_container)
	FrameLayout topContainer;

	@InjectView(R.id.preview_image)
	ImageViewTouch previewImage;

	@InjectView(R.id.custom_action_bar)
	FrameLayout customActionBar;

	@InjectView(R.id.cancel)
	ImageButton cancelBtn;

	@InjectView(R.id.bottom_container)
	LinearLayout bottomContainer;

	@InjectView(R.id.photo_location)
	TextView locationText;

	@InjectView(R.id.location_btn)
	ImageButton locationBtn;

	@InjectView(R.id.crop_photo)
	ImageButton cropBtn;

	@InjectView(R.id.photo_btn_container)
	FrameLayout photoBtnContainer;

	@InjectView(R.id.image_function_bar)
	FrameLayout imageFunctionBar;

	@InjectView(R.id.photo_touch_tips)
	TextView photoTouchTips;

	/**
	 * Lets the background save thread hand result delivery back to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The tap position, with y measured below the action bar; both are -1 when the crop button
	 * started the crop.
	 */
	private int x, y;

	/**
	 * Full-resolution image; both the saved original and the crop are taken from it, not from the
	 * scaled display copy.
	 */
	private Bitmap soucreBitmap;

	/**
	 * Preview view size; a value of 0 leaves the layout's own size in place.
	 */
	private int previewWidth, previewHeight;

	private int actionBarSize;

	private int photoBtnContainerHeight;

	/**
	 * Side of the square crop window in pixels; it also positions the bottom bar and the location
	 * text.
	 */
	private int cropWidth = 0;

	private boolean isImageFile = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crop_photo, container, false);
		ButterKnife.inject(this, view);

		locationText.setText(AppData.getInstance().getCity());

		// Shows the touch hint only when the launching Intent asks for it.
		if (getActivity().getIntent().getExtras().getBoolean("crop_photo_touch_tips", false)) {
			photoTouchTips.setVisibility(View.VISIBLE);
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		// Returning true consumes every touch on the bottom bar; the action bar below does the
		// same.
		bottomContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		customActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) previewImage.getLayoutParams();
		if (previewWidth > 0) {
			layoutParams.width = previewWidth;
		}
		if (previewHeight > 0) {
			layoutParams.height = previewHeight;
		}
		previewImage.setLayoutParams(layoutParams);

		FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomContainer.getLayoutParams();
		// The bottom bar starts right under the crop square. With cropWidth 1080 and actionBarSize
		// 144, its top margin is 1224.
		bottomParams.topMargin = cropWidth + actionBarSize;
		bottomParams.height = photoBtnContainerHeight + actionBarSize;
		bottomContainer.setLayoutParams(bottomParams);

		android.view.ViewGroup.LayoutParams btnContainerParams = photoBtnContainer.getLayoutParams();
		btnContainerParams.height = photoBtnContainerHeight;
		photoBtnContainer.setLayoutParams(btnContainerParams);

		if (getActivity().getIntent().getExtras().getBoolean("location_and_comment_tips", false)) {
			imageFunctionBar.setVisibility(View.VISIBLE);
			locationText.setVisibility(View.VISIBLE);
			// Places the location text 36dp above the bottom bar, with a left margin 78dp short of
			// cropWidth.
			FrameLayout.LayoutParams locationParams = (FrameLayout.LayoutParams) locationText.getLayoutParams();
			//底部容器离父容器顶端高度-位置信息高度-间隔高度
			locationParams.topMargin = bottomParams.topMargin - DimensionUtil.dipToPx(getActivity(), 36);
			locationParams.leftMargin = cropWidth - DimensionUtil.dipToPx(getActivity(), 78);
			locationText.setLayoutParams(locationParams);

			// Toggles the text and its icon; the resulting visibility is returned as
			// location_and_comment_tips.
			locationBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (locationText.getVisibility() == View.VISIBLE) {
						locationBtn.setImageResource(R.drawable.ic_location_off_white_24dp);
						locationText.setVisibility(View.INVISIBLE);
					} else {
						locationBtn.setImageResource(R.drawable.ic_location_on_24dp);
						locationText.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// The display copy is scaled so its shorter side equals cropWidth; for example, 3000x4000
		// with cropWidth 1080 becomes 1080x1440.
		Bitmap sourceIamge = getFixedImage(soucreBitmap, cropWidth);

		previewImage.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
		// If the image exceeds the preview in either dimension, the larger ratio becomes the
		// initial matrix scale and the minimum zoom; otherwise both stay 1. For 1080x1440 in a
		// 1080x1200 view, the scale is 1.2. The maximum zoom is at least 5 and at least scale + 1.
		float wscale = (float) sourceIamge.getWidth() / previewWidth;
		float hscale = (float) sourceIamge.getHeight() / previewHeight;
		float scale = 1;
		float maxScale = 5;
		Matrix matrix = new Matrix();
		if (wscale > 1 || hscale > 1) {
			if (wscale > hscale) {
				scale = wscale;
			} else {
				scale = hscale;
			}
			matrix.setScale(scale, scale);
		}

		if (maxScale < scale + 1) {
			maxScale = scale + 1;
		}

		previewImage.setImageBitmap(sourceIamge, matrix, scale, maxScale);
		previewImage.setClickable(true);
		previewImage.setLongClickable(true);

		// A double tap leaves the screen, and a confirmed single tap crops at the tap position.
		final GestureDetector detector = new GestureDetector(getActivity(), new ScreenGestureListener());
		detector.setIsLongpressEnabled(true);

		previewImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		cropBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// -1 tells the receiver that the crop came from the button, not a tap.
				x = -1;
				y = -1;

				cropImage();
			}
		});

		return view;
	}

	/**
	 * The scale is the crop side divided by the shorter bitmap side, so it can enlarge or shrink
	 * the image; at exactly 1 the same bitmap is returned.
	 */
	private Bitmap getFixedImage(Bitmap sourceIamge, int cropSideLenght) {
		int bitmapWidth = sourceIamge.getWidth();
		int bitmapHeight = sourceIamge.getHeight();

		float scale = (float) cropSideLenght / (bitmapWidth < bitmapHeight ? bitmapWidth : bitmapHeight);
		if (scale != 1) {
			return ImageUtil.imageScale(sourceIamge, (int) (sourceIamge.getWidth() * scale), (int) (sourceIamge.getHeight() * scale));
		}

		return sourceIamge;
	}

	public void setSoucreBitmap(Bitmap soucreBitmap) {
		this.soucreBitmap = soucreBitmap;
	}

	/**
	 * @param previewWidth the previewWidth to set
	 */
	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	/**
	 * @param previewHeight the previewHeight to set
	 */
	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	/**
	 * @param actionBarSize the actionBarSize to set
	 */
	public void setActionBarSize(int actionBarSize) {
		this.actionBarSize = actionBarSize;
	}

	/**
	 * @param photoBtnContainerHeight the photoBtnContainerHeight to set
	 */
	public void setPhotoBtnContainerHeight(int photoBtnContainerHeight) {
		this.photoBtnContainerHeight = photoBtnContainerHeight;
	}

	/**
	 * @param cropWidth the cropWidth to set
	 */
	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	/**
	 * @param isImageFile the isImageFile to set
	 */
	public void setImageFile(boolean isImageFile) {
		this.isImageFile = isImageFile;
	}

	private void back() {
		getFragmentManager().popBackStack();
	}

	/**
	 * 剪切图片
	 */
	private void cropImage() {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.save_photo_tips));
		dialog.show();

		// The crop window sits at the view's left edge and at the action bar's height, so negating
		// the image's offset gives the window's position within the displayed image.
		RectF bmpRectF = previewImage.getBitmapRect();
		final RectF cropRect = new RectF();
		float currentBmpWidth = bmpRectF.right - bmpRectF.left;

		cropRect.left = 0 - bmpRectF.left;
		cropRect.top = 0 - bmpRectF.top + customActionBar.getHeight();
		cropRect.right = cropRect.left + cropWidth;
		cropRect.bottom = cropRect.top + cropWidth;

		int soucreBitmapWidth = soucreBitmap.getWidth();
		float s = 0;

		// Converts displayed pixels to source pixels. With a displayed width of 2160 at left -540
		// and a source width of 3000, s is about 1.389, so left becomes 750 and right 2250.
		s = soucreBitmapWidth / currentBmpWidth;
		cropRect.left *= s;
		cropRect.top *= s;
		cropRect.right *= s;
		cropRect.bottom *= s;

		int rectWidth = (int) (cropRect.right - cropRect.left);
		int rectHeight = (int) (cropRect.bottom - cropRect.top);

		//保证矩形框长宽相等
		if (rectWidth != rectHeight) {
			// Float-to-int truncation can make the two sides differ by a pixel, so the shorter
			// side is used for both.
			rectWidth = (rectWidth < rectHeight ? rectWidth : rectHeight);
			cropRect.right = cropRect.left + rectWidth;
			cropRect.bottom = cropRect.top + rectWidth;
		}

		// Saving and cropping run off the UI thread; only result delivery returns to it.
		new Thread() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Intent data = getActivity().getIntent();
				// The caller's EXTRA_OUTPUT Uri receives the full source image at quality 78.
				final Uri output = (Uri) data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
				String imageFile = output.getPath();

				//保存原图
				ImageUtil.saveBitmapToFile(soucreBitmap, imageFile, 78);

				Bitmap mBitmap = ImageUtil.imageCrop(soucreBitmap, (int) cropRect.left, (int) cropRect.top, (int) (cropRect.right - cropRect.left),
						(int) (cropRect.bottom - cropRect.top));
				final String cropImageFile;
				// The crop file name inserts "_crop_" plus the current time in milliseconds before
				// the extension, so "a.jpg" becomes "a_crop_<time>.jpg".
				int idx = imageFile.lastIndexOf(".");
				Date now = new Date();
				cropImageFile = imageFile.substring(0, idx) + "_crop_" + now.getTime() + imageFile.substring(idx);

				//判断是否需要缩放裁剪之后的图片
				int widthCrop = data.getIntExtra("output_crop_image_width", 0);
				int heightCrop = data.getIntExtra("output_crop_image_height", 0);
				// Downscales to exactly widthCrop x heightCrop, and only when both limits are
				// positive and the crop exceeds either one.
				if (widthCrop > 0 && heightCrop > 0) {
					if (mBitmap.getWidth() > widthCrop || mBitmap.getHeight() > heightCrop) {
						mBitmap = ImageUtil.imageScale(mBitmap, widthCrop, heightCrop);
					}
				}
				ImageUtil.saveBitmapToFile(mBitmap, cropImageFile, 85);
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}

				// Builds the result on the main thread, since it reads view state and finishes or
				// starts activities.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						Intent data = getActivity().getIntent();
						String action = data.getAction();
						Intent result = new Intent();
						// 下面是告诉调用者如何截取剪切后的图，这里直接传的uri，将图片数据被保存到这
						result.putExtra(MediaStore.EXTRA_OUTPUT, output);
						result.putExtra("extract_crop_file", Uri.fromFile(FileUtil.createFile(cropImageFile)));
						result.putExtra("crop_data", cropRect);
						result.putExtra("location_and_comment_tips", locationText.getVisibility() == View.VISIBLE);
						result.putExtra("x", x);
						result.putExtra("y", y);

						// 当前图片是否是从已有图片中获取的
						result.putExtra("pick_up_from_image_file", isImageFile);

						// In forward mode the named activity starts for result, and
						// onActivityResult relays its OK result; otherwise this activity finishes
						// with RESULT_OK.
						if ("photo_result_forward".equals(action)) {
							// 设置进行打开动作的activity下一级
							result.setClassName(getActivity(), data.getExtras().getString("photo_forward_activity_class_name"));
							startActivityForResult(result, AppConstants.EDIT_PHOTO_LABEL);
						} else {
							getActivity().setResult(Activity.RESULT_OK, result);
							getActivity().finish();
						}
						dialog.dismiss();
					}
				});

			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Clears the injected view fields before the fragment is destroyed.
		ButterKnife.reset(this);
		super.onDestroy();
	}

	/**
	 * Turns gestures on the preview image into navigation or cropping.
	 */
	private class ScreenGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// A double tap pops the back stack, the same as the cancel button.
			back();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Shifts y up by the action-bar height, clamped at 0; x is kept as is.
			x = (int) event.getX();
			y = (int) event.getY() - actionBarSize;

			if (y < 0)
				y = 0;

			cropImage();
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the forwarded activity closes this activity; other results leave
		// it open.
		if (requestCode == AppConstants.EDIT_PHOTO_LABEL && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
