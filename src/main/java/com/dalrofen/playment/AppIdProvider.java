/*
 * Settles one app id per install when init runs, then serves it from a static field to the rest of
 * the app. init builds a short-lived provider over the application context. chooseId reads two
 * preference stores and a private file, and addCandidate tallies each trimmed, non-blank value in
 * orderMap. keepId then writes the winner back to the id preference store and the file. Until init
 * has run, getAppId returns null and hasAppId false; all three static methods lock the class, so
 * no caller sees an init half done.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the install's app id (sent as app_uid). The id is held in several stores of the app; init
 * counts how many stores hold each candidate, takes the one held most often, creates a new one
 * when no store holds any, and writes the chosen id back to every store it owns.
 */
class AppIdProvider {
    /**
     * Three stores are read: the app_uid key of this preference file, the app_id key of ID_PREFS,
     * and the private file ID_FILE; keepId writes back to the last two but never to this one.
     */
    private static final String APP_PREFS = "co.kr.dalrofen.playment";
    private static final String APP_PREFS_KEY = "app_uid";
    private static final String ID_PREFS = "app_id_store";
    private static final String ID_PREFS_KEY = "app_id";
    private static final String ID_FILE = "app_id";

    private static String appId;

    // candidate id -> number of stores holding it (sorted by IndexOrderComparator)
    final LinkedHashMap<String, Integer> orderMap;
    private final Context context;

    private AppIdProvider(Context context) {
        this.context = context;
        this.orderMap = new LinkedHashMap<String, Integer>();
    }

    /**
     * Reads the stores and settles the app id before returning.
     */
    static synchronized void init(Context context) {
        // A context whose getApplicationContext returns null is used as it is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppIdProvider provider = new AppIdProvider(appContext);
        appId = provider.chooseId();
        // appId is assigned before keepId, so a failed file write still leaves the chosen id in
        // memory for this process.
        provider.keepId(appId);
    }

    static synchronized boolean hasAppId() {
        return appId != null && !appId.equals("");
    }

    static synchronized String getAppId() {
        return appId;
    }

    private String chooseId() {
        SharedPreferences appPrefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences idPrefs = context.getSharedPreferences(ID_PREFS, Context.MODE_PRIVATE);
        addCandidate(appPrefs.getString(APP_PREFS_KEY, ""));
        addCandidate(idPrefs.getString(ID_PREFS_KEY, ""));
        addCandidate(readIdFile());

        if (orderMap.isEmpty()) {
            // No store holds a non-blank id, so a fresh random UUID becomes the id; keepId then
            // stores it, and the next init finds it in two stores.
            return UUID.randomUUID().toString();
        }
        // Most frequent first; equal counts keep the order the stores were read in.
        List<String> candidates = new ArrayList<String>(orderMap.keySet());
        Collections.sort(candidates, new IndexOrderComparator(this));
        // Example: the app prefs hold " A", the id prefs "A" and the file "B"; after trimming,
        // orderMap is {A=2, B=1}, A is returned, and keepId rewrites only the file.
        return candidates.get(0);
    }

    private void addCandidate(String id) {
        // Null and blank values are skipped, so an empty store never becomes a candidate or adds
        // to a count.
        if (id == null || id.trim().equals("")) {
            return;
        }
        // Trimming first makes " A" and "A" count as the same id.
        id = id.trim();
        Integer count = orderMap.get(id);
        orderMap.put(id, count == null ? 1 : count + 1);
    }

    private void keepId(String id) {
        SharedPreferences idPrefs = context.getSharedPreferences(ID_PREFS, Context.MODE_PRIVATE);
        // Each store is written only when its value differs; commit blocks until the preference
        // file is written.
        if (!id.equals(idPrefs.getString(ID_PREFS_KEY, ""))) {
            idPrefs.edit().putString(ID_PREFS_KEY, id).commit();
        }
        if (!id.equals(readIdFile())) {
            FileOutputStream out = null;
            try {
                // MODE_PRIVATE replaces the file's contents rather than appending, so the file
                // ends up holding just this id.
                out = context.openFileOutput(ID_FILE, Context.MODE_PRIVATE);
                out.write(id.getBytes("UTF-8"));
            } catch (IOException e) {
                // A failed write is logged and not retried; init still returns normally.
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private String readIdFile() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(ID_FILE), "UTF-8"));
            String line = reader.readLine();
            // Only the first line is read; an empty file yields "" and so no candidate.
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            // No file yet: no candidate from this store.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
