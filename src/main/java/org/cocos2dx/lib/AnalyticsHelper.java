/*
 * Wraps a Google Analytics tracker for the app. getInstance lazily builds one shared helper whose
 * constructor stores the GoogleAnalytics instance in a static field, sets a local dispatch period
 * of 1800 seconds, and creates a tracker with exception reporting and automatic activity tracking.
 * trackScreenView then sets the screen name and sends a screen-view hit.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {


	public static GoogleAnalytics analytics;
	private Tracker tracker;

	private static AnalyticsHelper mInstance;

	/**
	 * Later calls return the first instance and ignore their context and tracking ID.
	 */
	public static AnalyticsHelper getInstance(Context context,
			String appTrackingId) {

		if (mInstance == null) {
			mInstance = new AnalyticsHelper(context, appTrackingId);

		}

		return mInstance;
	}

	public AnalyticsHelper(Context context, String appTrackingId) {

		// / init analytics
		analytics = GoogleAnalytics.getInstance(context);
		analytics.setLocalDispatchPeriod(1800);

		// / tracker
		tracker = analytics.newTracker(appTrackingId);
		tracker.enableExceptionReporting(true);
		tracker.enableAutoActivityTracking(true);

	}



	public void trackScreenView(String view_name) {

		if(this.tracker == null){
			Log.e("error", "analatics tracker is null");
			return ;
		}
		
		tracker.setScreenName(view_name);
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

	}

}
