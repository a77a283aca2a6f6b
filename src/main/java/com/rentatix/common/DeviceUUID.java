package com.rentatix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's own id for the game: a random UUID made once and kept in the shared preferences,
 * so it stays the same across calls and app starts.
 */
public class DeviceUUID {
    private static final String PREFS_NAME = "device_uuid";
    private static final String KEY_UUID = "uuid";

    private final SharedPreferences preferences;

    private DeviceUUID(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DeviceUUID obtain(Context context) {
        return new DeviceUUID(context);
    }

    public String getDeviceUUID() {
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setDeviceUUID(uuid);
        }
        return uuid;
    }

    public void setDeviceUUID(String uuid) {
        preferences.edit().putString(KEY_UUID, uuid).commit();
    }
}
