// Stands in for AT Internet's analytics tracker (com.atinternet.tracker.Tracker), which is not
// served: records, with its site id, the hits it is given; sends nothing.
package com.atinternet.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Tracker {

    private final String site;
    private final List<String> hits = new ArrayList<>();

    public Tracker(Context context, HashMap<String, Object> config) {
        site = String.valueOf(config.get("site"));
    }

    public synchronized void sendView(String name, String level2, String... variables) {
        hits.add(site + " view " + name + " level2=" + level2 + " " + Arrays.toString(variables));
    }

    public synchronized void sendTouch(String name) {
        hits.add(site + " touch " + name);
    }

    public synchronized List<String> getHits() {
        return new ArrayList<>(hits);
    }
}
