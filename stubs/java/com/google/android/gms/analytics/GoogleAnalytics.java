// Stand-in for Google Analytics (an outside service, not fetched): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The real GoogleAnalytics dispatches queued hits on this period.
     */
    public void setLocalDispatchPeriod(int seconds) {
        // hits are logged as they are sent: there is nothing to dispatch
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
