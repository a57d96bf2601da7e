/*
 * Answers the ad SDK's questions about the device: display metrics read fresh from resources, an
 * activity's fullscreen flag, its bar height and orientation, and support for SMS, calls, calendar
 * inserts, inline video and picture storage. One instance is kept for the application Context and
 * is made on demand by getDeviceInfoController, which is synchronized so that concurrent callers
 * share it.
 */
package com.braneria.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * What the device and its display are, and what it can do.
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	/** One per application. */
	public static synchronized DeviceInfo getDeviceInfoController(Context context) {
		Context application = context.getApplicationContext();
		// The instance is replaced whenever the given context's application Context is not the one
		// it holds.
		if (instance == null || instance.context != application) {
			instance = new DeviceInfo(application);
		}
		return instance;
	}

	/**
	 * The metrics are read on every call, so width, height and density follow configuration
	 * changes such as rotation.
	 */
	public DisplayMetrics getUpdatedDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public float getDensity() {
		return getUpdatedDisplayMetrics().density;
	}

	public int getWidthPixels() {
		return getUpdatedDisplayMetrics().widthPixels;
	}

	public int getHeightPixels() {
		return getUpdatedDisplayMetrics().heightPixels;
	}

	public boolean isCurrentlyFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public int getTitleAndStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// Adds whatever part of the content's top lies below the status bar. For example, a status
		// bar of 60 px with the content top at 0 gives 60 + max(0, -60) = 60, and with the content
		// top at 170 it gives 60 + 110 = 170.
		return statusBarHeight + Math.max(0, contentTop - statusBarHeight);
	}

	/** The ActivityInfo.SCREEN_ORIENTATION_... of the activity's current orientation. */
	public int getScreenOrientation(Activity activity) {
		// Any configuration orientation other than landscape maps to portrait.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public boolean hasSmsSupport() {
		// SMS and phone support both test the telephony feature, so this method and hasTelSupport
		// always give the same answer.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean hasTelSupport() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean hasCalendarSupport() {
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		// Returns true when at least one installed activity can handle the same calendar insert
		// intent that InlineCalendar builds.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public boolean hasHtml5VideoSupport() {
		return true;
	}

	public boolean hasStorePictureSupport() {
		// Only fully mounted external storage counts, so a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
