/*
 * Sets up an already opened camera's parameters in one pass. It sets a portrait display
 * orientation and, when the current picture size is too small or too large, picks a picture size
 * with both sides between 500 and 1300. It also chooses a 12–24 frame rate, JPEG output at quality
 * 78 and no zoom, then a preview size tied to the picture size, the rotation, and for cameras that
 * are not front-facing the flash and focus modes. initSupportParams first looks for preview sizes
 * equal to, double or triple the picture size. When there are none, it passes its aspect-ratio
 * candidates to findAndSetMatchSize. Nothing reaches the camera until the final setParameters
 * call.
 */
package com.yy.vip.app.photo.fragment;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraManager {

	/**
	 * 在打开的相机中选择适合的属性
	 *   图片尺寸优先选择宽高都在500到1300之间的尺寸，预览尺寸尽量与图片尺寸相同或成倍数关系。当找不到二者
	 * 匹配时，则查找相同的图片及预览尺寸，或比例最接近图片尺寸的预览尺寸。
	 *
	 * @param camera
	 * @param cameraId
	 * @param flashMode
	 */
	@SuppressWarnings("deprecation")
	public static void initSupportParams(Camera camera, int cameraId, String flashMode) {

		// Rotates the on-screen preview by 90 degrees, the usual value for a portrait screen.
		camera.setDisplayOrientation(90);

		// Every setter below changes only this local Parameters object; the camera sees the
		// changes only at setParameters at the end.
		final Camera.Parameters params = camera.getParameters();

		Camera.Size picSize = params.getPictureSize();

		// 查找合适的图片尺寸
		if ((picSize.height < 600 && picSize.width < 600) || (picSize.height > 1300 && picSize.width > 1300)) {
			// The scan runs only when both sides are under 600 or both are over 1300. For example,
			// 4000x3000 triggers it but 1600x900 does not. The first supported size with both
			// sides in 500–1300, in list order, wins; if none qualifies, picSize stays the current
			// size.
			for (Camera.Size size : params.getSupportedPictureSizes()) {
				if (size.width >= 500 && size.height >= 500 && size.height <= 1300 && size.width <= 1300) {
					picSize = size;
					break;
				}
			}
		}

		params.getPreviewFrameRate();

		List<Integer> suppotedPreviewFrameRates = params.getSupportedPreviewFrameRates();

		// Takes the first supported rate from 12 to 24 inclusive in list order; if there is none,
		// the rate is left unchanged.
		for (Integer number : suppotedPreviewFrameRates) {
			if (number >= 12 && number <= 24) {
				params.setPreviewFrameRate(number);
				break;
			}
		}

		//设置输出图片格式
		params.setPictureFormat(ImageFormat.JPEG);

		//设置图片质量
		params.setJpegQuality(78);

		//设置颜色效果
		params.setColorEffect(Camera.Parameters.EFFECT_NONE);

		// Resets any zoom so capture starts at the widest view.
		int zoom = params.getZoom();
		if (zoom > 0) {
			params.setZoom(0);
		}

		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		//最佳比例值
		float pictureRate = (float) picSize.width / picSize.height;

		// Ratio candidates are preview sizes whose width/height is within 0.05 of the picture's.
		// With a 1280x960 picture (1.333), 640x480 qualifies and 1280x720 (1.778) does not.
		List<Camera.Size> availablePreviewSize = new ArrayList<Camera.Size>(); //允许有一定的误差

		List<Camera.Size> matchPreview = new ArrayList<Camera.Size>(); //最匹配的预览尺寸
		boolean isPerfectMatch = false;

		for (Camera.Size size : previewSizes) {

			// The first exact match clears earlier ratio candidates. Once isPerfectMatch is true,
			// the check below adds no more.
			if (size.width == picSize.width && size.height == picSize.height) {
				if (!isPerfectMatch) {
					availablePreviewSize.clear();
					isPerfectMatch = true;
				}
				matchPreview.add(size);
				continue;
			}

			//过大预览尺寸
			if (size.width == picSize.width * 2 && size.height == picSize.height * 2) {
				// Doubled or tripled sizes also count as matches; for a 640x480 picture, 1280x960
				// and 1920x1440 qualify.
				isPerfectMatch = true;
				matchPreview.add(size);
				continue;
			}
			if (size.width == picSize.width * 3 && size.height == picSize.height * 3) {
				isPerfectMatch = true;
				matchPreview.add(size);
				continue;
			}

			if (!isPerfectMatch) {
				float previewRate = (float) size.width / size.height;
				if (previewRate < pictureRate + 0.05 && previewRate > pictureRate - 0.05) {
					availablePreviewSize.add(size);
				}
			}
		}

		if (isPerfectMatch) {

			Camera.Size favorPreviewSize = null;
			if (matchPreview != null) {

				// Keeps the largest match, replacing it only when both sides are strictly larger.
				// With 640x480 and 1280x960 matched, 1280x960 is used.
				for (Camera.Size size : matchPreview) {
					if (favorPreviewSize == null) {
						favorPreviewSize = size;
					} else if (favorPreviewSize.width < size.width && favorPreviewSize.height < size.height) {
						favorPreviewSize = size;
					}
				}
			}

			// The picture size chosen above is written to params only in this branch.
			params.setPictureSize(picSize.width, picSize.height);
			params.setPreviewSize(favorPreviewSize.width, favorPreviewSize.height);
		} else {
			findAndSetMatchSize(params, availablePreviewSize);
		}

		// A front camera gets JPEG rotation 270 and keeps its flash and focus settings; every
		// other camera gets 90 plus flash and focus setup.
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			params.setRotation(270);
		} else {
			params.setRotation(90);

			params.setFlashMode(flashMode);

			List<String> supportedFocusModes = params.getSupportedFocusModes();
			params.getFocusMode();

			// The map serves as a set, so each supported mode can be tested by lookup.
			Map<String, String> focusModeMap = new HashMap<String, String>();

			for (String mode : supportedFocusModes) {
				focusModeMap.put(mode, mode);
			}

			// The preference order is continuous-picture, fixed, infinity, then auto. If none is
			// supported, the focus mode is left as is.
			if (focusModeMap.get(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) != null) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModeMap.get(Camera.Parameters.FOCUS_MODE_FIXED) != null) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			} else if (focusModeMap.get(Camera.Parameters.FOCUS_MODE_INFINITY) != null) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			} else if (focusModeMap.get(Camera.Parameters.FOCUS_MODE_AUTO) != null) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		camera.setParameters(params);
	}

	/**
	 * 查找相同的图片及预览尺寸，找不到时选择比例最接近图片尺寸的预览尺寸
	 *
	 * @param params
	 * @param availablePreviewSize
	 */
	private static void findAndSetMatchSize(Camera.Parameters params, List<Camera.Size> availablePreviewSize) {
		// Looks for a size offered both as a picture size and as a preview size. break leaves only
		// the inner loop, so later picture sizes are still checked. A later in-range match
		// replaces the choice outright; an out-of-range one replaces it only when both sides are
		// larger.
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

		Camera.Size favorPictureSize = null;

		//找出相同的图片及预览尺寸
		for (Camera.Size picSize : pictureSizes) {
			for (Camera.Size previewSize : previewSizes) {
				if (previewSize.width == picSize.width && previewSize.height == picSize.height) {
					if (previewSize.width >= 500 && previewSize.height >= 500 && previewSize.width <= 1300
							&& previewSize.height <= 1300) {
						favorPictureSize = picSize;
						break;
					} else {
						if (favorPictureSize == null) {
							favorPictureSize = picSize;
						} else if (favorPictureSize.width < picSize.width && favorPictureSize.height < picSize.height) {
							favorPictureSize = picSize;
						}
					}
				}
			}
		}

		// A shared size becomes both the preview size and the picture size.
		if (null != favorPictureSize) {
			params.setPreviewSize(favorPictureSize.width, favorPictureSize.height);
			params.setPictureSize(favorPictureSize.width, favorPictureSize.height);
		} else {
			// Fallback: choose the ratio candidate closest to the picture ratio taken from params,
			// which this path has not changed. The start value of 1 means differences of 1 or more
			// are never taken, and ties keep the earlier size. With ratio 1.333 and candidates at
			// 1.30 and 1.35, 1.35 wins (0.017 against 0.033). An empty list leaves the preview
			// size unchanged.
			float rateTemp = 1;

			Camera.Size pictureSize = params.getPictureSize();
			float pictureRate = (float) pictureSize.width / pictureSize.height;
			for (Camera.Size size : availablePreviewSize) {
				float previewRate = (float) size.width / size.height;
				float rate = 0;
				if (pictureRate > previewRate) {
					rate = pictureRate - previewRate;
				} else {
					rate = previewRate - pictureRate;
				}

				if (rate < rateTemp) {
					rateTemp = rate;
					params.setPreviewSize(size.width, size.height);
				}
			}

		}
	}
}
