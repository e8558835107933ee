/*
 * Writes log messages under one shared tag, choosing the Android log priority from a numeric
 * level.
 */
package com.belvomex.scanner;

import android.util.Log;

public final class Debug {
    private static String kTag = "SingleEntry";

    public static final int kLevelTrace = 1;
    public static final int kLevelWarning = 2;
    public static final int kLevelError = 3;

    /**
     * Levels 1, 2 and 3 log as debug, warning and error; any other value, such as 0, logs as
     * verbose.
     */
    public static void MSG(int level, String string) {
        if (level == kLevelTrace)
            Log.d(kTag, string);
        else if (level == kLevelWarning)
            Log.w(kTag, string);
        else if (level == kLevelError)
            Log.e(kTag, string);
        else
            Log.v(kTag, string);
    }
}
