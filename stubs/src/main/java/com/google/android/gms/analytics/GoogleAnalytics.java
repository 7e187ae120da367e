// Stand-in for Google Analytics (play-services-analytics), which no registry here serves:
// only the members the apps call. Trackers keep the hits they are sent instead of reporting them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics _instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null)
            _instance = new GoogleAnalytics();
        return _instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
