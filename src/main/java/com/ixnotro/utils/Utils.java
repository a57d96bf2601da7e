/*
 * Answers two package-manager questions: whether a given package is installed on the device, and
 * which SDK key this app declares in its manifest meta-data.
 */
package com.ixnotro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 requests no extra details; only whether the lookup throws matters here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The SDK key from the application's meta-data, or null when it has none. */
	public static String getSDKKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and getString also yields null
			// when the key is missing or not a string.
			return info.metaData == null ? null : info.metaData.getString(IConstants.SDK_KEY_META_DATA);
		} catch(PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
