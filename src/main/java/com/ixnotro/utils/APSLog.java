/*
 * Writes debug messages to the Android log under one fixed tag, behind a global on/off switch.
 */
package com.ixnotro.utils;

import android.util.Log;

public class APSLog {
	private static final String TAG = "APS";
	/**
	 * Starts true, so messages are logged until enableLogging(false) is called.
	 */
	private static boolean enabled = true;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void log(String message) {
		if(enabled) {
			Log.d(TAG, message);
		}
	}
}
