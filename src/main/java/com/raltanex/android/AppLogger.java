/*
 * Wraps Android's Log so that each instance writes debug lines to logcat under the simple name of
 * the class given to its constructor.
 */
package com.raltanex.android;

import android.util.Log;

/** Logs to logcat under the class's simple name. */
public class AppLogger {

    private final String tag;

    public AppLogger(Class<?> type) {
        tag = type.getSimpleName();
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
