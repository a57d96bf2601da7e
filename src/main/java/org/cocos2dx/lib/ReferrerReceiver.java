/*
 * Handles two broadcasts. For a Play Store install referrer, it parses the referrer's key=value
 * pairs and reports the install through AdManager when both sdkkey and a numeric app_id are
 * present. For a package-added event, it acts only when an observer has been registered through
 * setObeserver and AdManager judges the package to be one of its apps. It then notifies that
 * observer and records the package in a comma-separated installed_apps list in default shared
 * preferences.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixnotro.AdManager;
import com.ixnotro.ReferrerInstall;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class ReferrerReceiver extends BroadcastReceiver {

	
	
	/**
	 * Shared by all receiver instances; package-added events are ignored while it is still null.
	 */
	static ReferrerInstall mReferrerInstall = null;
	

	public static void setObeserver(ReferrerInstall referrerinstall) {
		mReferrerInstall = referrerinstall;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Touch the extras so a broken parcel throws here and the broadcast is ignored
		try {
			Bundle extras = intent.getExtras();
			if (extras != null)
				extras.containsKey(null);
		} catch (Exception e) {
			return;
		}

		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			
			
			


			String referrer = intent.getStringExtra("referrer");

			if (referrer == null || referrer.length() == 0) {
				Log.e("Install Referrer", "No Referrer found");
				return;
			}

			
			
			
			// Example: "sdkkey=abc&app_id=7" yields {sdkkey=abc, app_id=7}. A part without exactly
			// one '=' ends parsing, so any later pairs are dropped.
			String[] referrer_parts = referrer.split("&");

			HashMap<String, String> map = new HashMap<String, String>();
			for (String element : referrer_parts) {

				String[] s = element.split("=");
				if (s.length != 2)
					break;

				map.put(s[0], s[1]);
			}

			String sdkkey = map.get("sdkkey");
			// -1 marks a missing or non-numeric app_id; a missing key passes null to
			// Integer.valueOf, which also throws NumberFormatException and leaves -1.
			int app_id = -1;
			try {
				app_id = Integer.valueOf(map.get("app_id"));
			} catch (NumberFormatException nfe) {
			}

			
			
			if (sdkkey != null && app_id != -1) {
				AdManager.increaseInstallCount(app_id,sdkkey);
				
				
			} 
			
		}

		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// declare shared preferences
		
			if (mReferrerInstall != null) {
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context );
				SharedPreferences.Editor editor = sp.edit();
				// The data URI has the form package:<name>, so the part after the first colon is
				// the package name.
				String packageName = intent.getData().toString().split(":")[1];

				// is our app ....
				if (AdManager.getInstance(context).isOurApp(packageName) ){

					String installedApps = sp.getString("installed_apps", null);
					if (installedApps != null) {
	
						// Means we have last saved installedApps record !
						String array[] = null;
						try {
							array = installedApps.split(",");
						} catch (Exception e) {	}
						// Keeps each package once in the list: "a,b" plus "b" stays "a,b", while
						// plus "c" it becomes "a,b,c".
						boolean isIn = false;
	
						if (array != null)
						for (String s : array) {
							if (s.compareTo(packageName) == 0) {
								isIn = true;
								break;
							}
						}
	
						if (!isIn)
							installedApps += "," + packageName;
					} else {
						installedApps = packageName;
					}
	
					
					// The observer is notified on every matching install, even when the package
					// was already recorded.
					mReferrerInstall.onInstallSuccess();
	
					editor.putString("installed_apps", installedApps);
					editor.commit();
				}
			}
			
		}
	}

	/**
	 * Returns the text after "referrer=" in the URI's decoded query, or null when the URI fails to
	 * parse.
	 */
	private String getReferrer(String input) {
		String output = null;
		try {
			URI u = new URI(input);
			String query = u.getQuery(); // decoded
			String[] parts = query.split("referrer=");
			output = parts[1];
		} catch (URISyntaxException e) {
		}
		return output;
	}
}
