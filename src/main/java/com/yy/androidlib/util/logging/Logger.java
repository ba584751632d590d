package com.yy.androidlib.util.logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * printf-style logging through android.util.Log. The tag is a String as is, a Class by its simple name,
 * or any other object by its class name; a Throwable given last is printed with its stack trace.
 * Never throws: a message that is not a valid format is logged as it is.
 */
public class Logger {

	public static void debug(Object tag, String format, Object... args) {
		log(Log.DEBUG, tag, format, args);
	}

	public static void info(Object tag, String format, Object... args) {
		log(Log.INFO, tag, format, args);
	}

	public static void error(Object tag, String format, Object... args) {
		log(Log.ERROR, tag, format, args);
	}

	private static void log(int priority, Object tag, String format, Object... args) {
		String name = tag instanceof String ? (String) tag
				: tag instanceof Class ? ((Class<?>) tag).getSimpleName()
				: tag == null ? "null" : tag.getClass().getName();
		// String.valueOf turns a null format into "null" rather than failing.
		String msg = String.valueOf(format);
		if (args != null && args.length > 0) {
			try {
				// Formatting is tried only when there are args, so a lone message containing '%'
				// is logged untouched.
				msg = String.format(msg, args);
			} catch (IllegalFormatException e) {
				// the text is not a format (it may carry data with '%'): keep it as it is
			}
			// The Throwable is still one of the format arguments; String.format ignores extra
			// arguments, so ("failed %s", name, e) formats the name and then adds the trace.
			if (args[args.length - 1] instanceof Throwable) {
				msg += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
			}
		}
		Log.println(priority, name, msg);
	}
}
