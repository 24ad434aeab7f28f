/*
 * Stand-in for App Center Analytics (com.microsoft.appcenter:appcenter-analytics), which no
 * registry reachable here serves: the one call the app makes, trackEvent, logs the event under the
 * tag Analytics instead of sending it.
 */
package com.microsoft.appcenter.analytics;

import android.util.Log;

import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    public static void trackEvent(String name, Map<String, String> properties) {
        Log.i("Analytics", name + " " + properties);
    }
}
