// Stand-in for Firebase Analytics: records the logged events in memory instead of sending them.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
    }

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Logged as a screen_view event. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName());
        logEvent("screen_view", params);
    }

    /** Test hook: the events logged so far, oldest first. */
    public List<Event> getEvents() {
        return events;
    }
}
