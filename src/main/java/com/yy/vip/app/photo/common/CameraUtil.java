package com.yy.vip.app.photo.common;

import android.hardware.Camera;

/**
 * Camera lookups for the camera screen. A camera id is used both as the index given to
 * Camera.open and as its facing (0 = back, 1 = front).
 */
public class CameraUtil {

	/**
	 * A device with no cameras gives false.
	 */
	public static boolean hasCamera() {
		return Camera.getNumberOfCameras() > 0;
	}

	/**
	 * True only when the id is in range and that camera's facing equals the id.
	 */
	public static boolean isSupportedCamera(int cameraId) {
		try {
			if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
				return false;
			}
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			return info.facing == cameraId;
		} catch (Exception e) {
			// Any runtime error from the camera service reads as unsupported.
			return false;
		}
	}

	public static boolean findFrontCamera() {
		try {
			// One CameraInfo is reused, and each getCameraInfo call overwrites it.
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
