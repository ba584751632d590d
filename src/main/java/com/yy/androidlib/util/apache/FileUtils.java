package com.yy.androidlib.util.apache;

/**
 * Paths split on their last '/': "/sdcard/DCIM/100MEDIA/x.png" has the dir "/sdcard/DCIM/100MEDIA",
 * whose file name is "100MEDIA".
 */
public class FileUtils {

	public static String getDirOfFilePath(String path) {
		// No '/' gives "", and "/x" gives "" as well.
		int i = path.lastIndexOf('/');
		return i < 0 ? "" : path.substring(0, i);
	}

	/**
	 * With no '/' the whole path is returned; a trailing '/' gives "".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
