/*
 * Stand-in for Google Analytics' Tracker: keeps every hit in memory, sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();

    private boolean advertisingIdCollection;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }
}
