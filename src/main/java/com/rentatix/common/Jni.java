package com.rentatix.common;

import android.app.Activity;

/**
 * JNI set-up: hands the activity to the native side, so native code can call back into Java.
 */
public class Jni {

    public static void init(Activity activity) {
        nativeInit(activity);
    }

    private static native void nativeInit(Activity activity);
}
