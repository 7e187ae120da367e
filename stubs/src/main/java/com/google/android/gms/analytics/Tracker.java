// Stand-in for Google Analytics' Tracker: keeps each hit sent, so a run or a test can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> _hits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> params) {
        _hits.add(params);
        System.out.println("analytics: " + params);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(_hits);
    }
}
