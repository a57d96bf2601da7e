/*
 * Receives the Play install-referrer broadcast, parses its referrer string as ampersand-joined
 * key=value pairs and, when both an sdkkey and a numeric app_id are present, raises that app's
 * install count.
 */
package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class ReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try {
	        Bundle extras=intent.getExtras();
	        if (extras!=null)
	        {
	        	// reading the extras unparcels them, so a malformed bundle fails here
	        	extras.containsKey(null);
	        }
    	} catch (Exception e) {
    		// A bundle that fails to unparcel ends handling without any further work.
    		return;
    	}
	
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
        {
            String referrer=intent.getStringExtra("referrer");
            if(referrer==null || referrer.length()==0) {
            	Log.e("Install Referrer", "No Referrer found");
            	return;
            }
            
            // For "sdkkey=k&app_id=7", the map becomes {sdkkey: k, app_id: 7} and
            // increaseInstallCount(7, "k") is called. Parsing stops at the first pair without
            // exactly one '=', so later pairs are ignored.
            String[] query = referrer.split("&");
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		for(String s : query) {
    			String[] parts = s.split("=");
    			if(parts.length != 2) break;
    			hashMap.put(parts[0], parts[1]);
    		}
    		String sdkKey = hashMap.get("sdkkey");
    		int appId=-1;
    		try {
    			// A missing or non-numeric app_id throws NumberFormatException, which leaves appId
    			// at -1 and skips the count.
    			appId = Integer.valueOf(hashMap.get("app_id"));
    		} catch (NumberFormatException e) {
    		}
    		if(sdkKey!=null && appId != -1) {
    			// increase the install count for that app
    			AdManager.increaseInstallCount(appId, sdkKey);
    		}
        }
        
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
		}
    }
}
