package com.rentatix.common;

/**
 * Bridge to the game's native code. The game's native library implements the native method.
 */
public class Native {

    /**
     * Hands a named notification with its data string to the native side.
     */
    public static native void postNotification(String name, String data);

    public static void postNotification(String name) {
        postNotification(name, "");
    }
}
