/*
 * Lazily created singleton over the default SharedPreferences, with helpers that read and write
 * boolean and int values. Each save uses commit, which writes synchronously before returning.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceUtil {

	public static SharePreferenceUtil sharePreferenceUtil;
	private SharedPreferences sharedPreferences;

	private SharePreferenceUtil(Context context) {
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static SharePreferenceUtil getInstance(Context context) {
		if (sharePreferenceUtil == null) {
			sharePreferenceUtil = new SharePreferenceUtil(context);
		}
		return sharePreferenceUtil;
	}

	public void saveBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void saveInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();

	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

}
