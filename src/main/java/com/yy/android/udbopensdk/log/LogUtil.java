package com.yy.android.udbopensdk.log;

import android.util.Log;

/**
 * Logging of the SDK: the message is formatted only when arguments are given, as some callers
 * pass text built by concatenation that may hold a '%'.
 */
public class LogUtil {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is logged as it is, so a stray '%' can't throw; a null format
        // logs "null".
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return String.valueOf(format);
        }
    }
}
