/*
 * Lazily builds one Google Analytics tracker from the global_tracker XML config and hands that
 * same instance to every later caller.
 */
package com.garrivia.germanrecipes;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that provides a shared Google Analytics tracker.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls cannot each create their own tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

}
