/*
 * Stand-in for the game's native library (the Cocos2d-x C++ side, not rebuilt) under Robolectric:
 * a shadow of Native that keeps, in order, each notification the native side receives, and prints
 * it. robolectric.properties registers it for every run and test.
 */
package com.rentatix.common;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowNative {
    private static final List<String[]> received = new ArrayList<String[]>();

    @Implementation
    protected static void postNotification(String name, String data) {
        synchronized (received) {
            received.add(new String[] { name, data });
        }
        System.out.println("native <- " + name + " " + data);
    }

    /**
     * What the native side received so far, each entry { name, data }.
     */
    public static List<String[]> getReceived() {
        synchronized (received) {
            return new ArrayList<String[]>(received);
        }
    }

    /**
     * Forgets what was received; Robolectric resets only its own shadows, so tests call this.
     */
    public static void reset() {
        synchronized (received) {
            received.clear();
        }
    }
}
