// Stand-in for the Google Analytics v2 Tracker: nothing is sent; every hit is logged and kept in hits.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    void send(String hit) {
        Log.d("Tracker", hit);
        hits.add(hit);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event " + category + " " + action + " " + label + " " + value);
    }

    public void sendException(String description, boolean fatal) {
        send("exception " + description + " " + fatal);
    }
}
