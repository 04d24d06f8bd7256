// Stand-in for the Adjust SDK's Adjust entry point (Adjust analytics is not served): keeps the config
// it was started with, whether the app is in the foreground, and records the events it would send.
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            Log.w("Adjust", "event dropped: Adjust not started or event token missing");
            return;
        }
        trackedEvents.add(event);
        Log.i("Adjust", "event " + event.eventToken + " order=" + event.orderId + " revenue=" + event.revenue + " " + event.currency);
    }
}
