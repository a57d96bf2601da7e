package com.braneria.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiThreadHandler {
	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
