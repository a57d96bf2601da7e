/*
 * Sends debug and error messages to Android's log under the caller's tag, with the SDK's prefix on
 * each; the private constructor leaves only the static methods.
 */
package com.amazon.device.iap.internal.util;

import android.util.Log;

public final class Logger {
    private static final String PREFIX = "In App Purchasing SDK - ";

    public static void debug(final String tag, final String message) {
        Log.d(tag, PREFIX + message);
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, PREFIX + message);
    }

    private Logger() {
    }
}
