/*
 * Stand-in for Google Analytics (play-services-analytics is not served): it hands out trackers
 * that keep their hits in memory and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Activities reported started and not yet stopped. */
    public final List<Activity> activeActivities = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        activeActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        activeActivities.remove(activity);
    }
}
