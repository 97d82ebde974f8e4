package com.solnolio.arsenalforandroid.core;

import android.app.Application;
import android.content.Context;

import unnamed.Analytics;

/**
 * The application. Keeps itself for the code that has no Context at hand, and hands screen views
 * and events to the analytics.
 */
public class MyApp extends Application {
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static void trackScreen(Context context, String screenName) {
        Analytics.send(context, "screen", screenName);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        Analytics.send(context, "event", category, action, label, String.valueOf(value));
    }
}
