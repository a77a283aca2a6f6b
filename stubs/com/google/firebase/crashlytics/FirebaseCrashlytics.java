/*
 * Stand-in for the Firebase Crashlytics crash reporting service: while collection is enabled, what
 * it gets is written to the Android log under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled = false;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "non-fatal", throwable);
        }
    }
}
