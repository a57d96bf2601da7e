// Stand-in for Google Analytics' tracker: logs each hit it is sent instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "GAv4";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        // the stand-in reports no exceptions
    }

    public void enableAutoActivityTracking(boolean enable) {
        // the stand-in tracks only the screen views it is sent
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit tid=" + trackingId + " t=" + hit.get(HitBuilders.HIT_TYPE) + " cd=" + screenName);
    }
}
