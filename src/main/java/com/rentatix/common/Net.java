package com.rentatix.common;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Net {
    private static final String TAG = Net.class.getSimpleName();

    /**
     * Writes the error with its stack trace to the log and records it as a non-fatal error.
     */
    public static void logError(Exception ex) {
        Log.e(TAG, ex.getMessage(), ex);
        FirebaseCrashlytics.getInstance().recordException(ex);
    }
}
