/*
 * Sends usage events to Google Analytics through one lazily created tracker, and reports activity
 * start and stop for session tracking. Each trackEvent call fetches the tracker via getTracker. On
 * first use, getTracker builds the tracker from the analytics XML resource and caches it in a
 * static map keyed by tracker id.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;

import java.util.HashMap;

public final class Analytics {
    public enum TrackerId {
        APP_TRACKER
    }

    /**
     * Static cache shared by all callers and guarded by getTracker's class-level lock.
     */
    private static final HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls create one tracker per id, not two.
     */
    private static synchronized Tracker getTracker(Context context, TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            final Tracker t = analytics.newTracker(R.xml.analytics);
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    public static void startSession(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    public static void sendReadEvent(Context context, int type) {
        trackEvent(context, "Read", "Read", SmsItem.getTypeName(type));
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        // Defaults the event value to 1. Callers pass 0 explicitly to mark a failed attempt.
        trackEvent(context, category, action, label, 1L);
    }
    
    public static void trackEvent(Context context, String category, String action, String label,
                                 long value) {
        // Get the app tracker
        Tracker tracker = getTracker(context, TrackerId.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder().
                setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    public static void stopSession(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }
}
