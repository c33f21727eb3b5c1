package com.welremex.tessa.demo.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welremex.tessa.demo.R;

/**
 * The application: gives the process-wide instance and the default Analytics tracker.
 */
public class AnalyticsApplication extends Application {

    private static AnalyticsApplication instance;
    private Tracker mTracker;

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Created on first use from the global_tracker configuration.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
