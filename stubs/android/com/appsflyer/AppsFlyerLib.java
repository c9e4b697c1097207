/*
 * Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (the real SDK fails to load under the JVM
 * host): a plain attribution client that sends and records nothing outside the process. It keeps
 * the dev key it was initialised with, whether it was started, and the events logged, in memory.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged event: its name and a copy of its values (empty when none were given). */
    private static final class Event {
        final String name;
        final Map<String, Object> values;
        final long time = System.currentTimeMillis();

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null
                ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private final List<Event> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public synchronized void start(Context context) {
        started = true;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }
}
