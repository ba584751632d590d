/*
 * Formats a throwable as a "Summary message" line followed by its full printed stack trace; a
 * throwable with no message shows the word null there.
 */
package com.yy.vip.app.photo.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionStackUtil {

	public static String stackToString(Throwable exceptionStack) {
		StringBuilder s = new StringBuilder();
		s.append("\nSummary message:");
		s.append(exceptionStack.getMessage());
		s.append("\nException stack:\n");
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		exceptionStack.printStackTrace(pw);
		s.append(writer.getBuffer());
		return s.toString();
	}

}
