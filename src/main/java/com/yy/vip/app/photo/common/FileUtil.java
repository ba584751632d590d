/*
 * Makes sure a file's parent directories exist and returns the same File; the file itself is not
 * created.
 */
package com.yy.vip.app.photo.common;

import java.io.File;

public class FileUtil {
	public static File createFile(String path) {
		return createFile(new File(path));
	}

	public static File createFile(File f) {
		if (!f.exists()) {
			File parentDirPath = f.getParentFile();
			parentDirPath.mkdirs();
		}
		return f;
	}
 
}
