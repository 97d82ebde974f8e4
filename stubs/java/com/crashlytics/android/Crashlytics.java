package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which can't be had here: it only logs.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
