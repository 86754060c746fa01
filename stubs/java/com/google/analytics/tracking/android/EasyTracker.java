// Stand-in for the Google Analytics v2 EasyTracker: screen starts and stops go to its one Tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void activityStart(Activity activity) {
        tracker.send("start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        tracker.send("stop " + activity.getClass().getName());
    }
}
