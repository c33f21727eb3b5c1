// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): a plain stand-in
// (no analytics service here); it hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured by an XML resource; the stand-in names it by the resource id. */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + configResId);
    }
}
