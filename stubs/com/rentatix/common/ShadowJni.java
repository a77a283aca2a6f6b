/*
 * Stand-in for the game's native library's JNI set-up under Robolectric: it keeps the activity
 * that Jni.init hands to the native side. robolectric.properties registers it.
 */
package com.rentatix.common;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Jni.class, isInAndroidSdk = false)
public class ShadowJni {
    private static Activity activity;

    @Implementation
    protected static void nativeInit(Activity activity) {
        ShadowJni.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
