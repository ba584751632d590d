/*
 * A null-safe check that a text has at least one character.
 */
package com.yy.androidlib.util.apache;

public class StringUtils {

	public static boolean isNotEmpty(CharSequence s) {
		return s != null && s.length() > 0;
	}
}
