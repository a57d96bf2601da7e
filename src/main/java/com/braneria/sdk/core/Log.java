/*
 * Writes the SDK's error messages to Android's log under the single tag BraneriaSDK.
 */
package com.braneria.sdk.core;

/**
 * The SDK's log.
 */
public class Log {
	static final String TAG = "BraneriaSDK";

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}
}
