/*
 * Robolectric checks of DeviceUtil once GameActivity is running. The device id is stable and
 * shares storage with DeviceUUID. The device-info JSON carries manifest, OS, screen and
 * attribution facts. exitGame does nothing without an activity; with one, it finishes the activity
 * and then calls System.exit.
 */
package com.rentatix.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rentatix.common.sdk.AOMSDK;
import com.synelia.empirewar.GameActivity;

import java.security.Permission;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.synelia.empirewar.NativeSide.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void deviceUuidIsKeptOnTheDevice() {
        // Each test launches the game as Android would before calling DeviceUtil.
        Robolectric.buildActivity(GameActivity.class).setup();

        String uuid = DeviceUtil.getDeviceUUID();
        assertEquals(uuid, DeviceUtil.getDeviceUUID());
        // A fresh DeviceUUID over the application context reads the same value, so both read one
        // stored preference.
        assertEquals(uuid, DeviceUUID.obtain(RuntimeEnvironment.getApplication()).getDeviceUUID());
        // Setting replaces the stored id, and later reads return it instead of generating one.
        DeviceUtil.setDeviceUUID("player-2");
        assertEquals("player-2", DeviceUtil.getDeviceUUID());
    }

    @Test
    public void deviceFactsComeFromTheDeviceAndManifest() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();

        JSONObject info = new JSONObject(DeviceUtil.getDeviceInfo());
        assertEquals("13302", info.get("app_build"));
        assertEquals("1.0.035", info.get("app_version"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("os_build"));
        assertEquals(320, info.getInt("screen_w"));
        assertEquals(470, info.getInt("screen_h"));
        assertEquals(Build.MODEL, DeviceUtil.getDeviceModel());
        // The hour is read before the call, so an hour boundary may pass in between: 23 then 0 is
        // accepted through (23 + 1) % 24.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int localHour = DeviceUtil.getLocalHour();
        assertTrue(localHour == hour || localHour == (hour + 1) % 24);
    }

    @Test
    public void deviceInfoCarriesTheAttribution() throws Exception {
        // The deep link's query parameter is expected back as a nested "app_open" object, next to
        // the "conversion" object.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?campaign=winter"));
        Robolectric.buildActivity(GameActivity.class, deepLink).setup();

        JSONObject info = new JSONObject(DeviceUtil.getDeviceInfo());
        assertEquals("winter", info.getJSONObject("app_open").getString("campaign"));
        assertEquals("Organic", info.getJSONObject("conversion").getString("af_status"));
    }

    @Test
    public void exitGameFinishesTheActivityThenEndsTheProcess() throws Exception {
        final int[] exits = { 0 };
        SecurityManager previous = System.getSecurityManager();
        // Permits everything but counts and blocks exit, so System.exit throws instead of stopping
        // the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("the test run goes on");
            }
        });
        try {
            // With the activity cleared, exitGame has nothing to finish; the 100 ms wait lets a
            // late exit show up before zero is asserted.
            AOMSDK.destroy();
            DeviceUtil.exitGame();
            Thread.sleep(100);
            assertEquals(0, exits[0]);

            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            assertFalse(activity.isFinishing());
            DeviceUtil.exitGame();
            // Polls for up to five seconds, since the exit may come after exitGame returns; the
            // activity must be finishing by then.
            assertTrue(await(() -> exits[0] == 1));
            assertTrue(activity.isFinishing());
        } finally {
            // Restored in finally so the blocking manager never outlives this test.
            System.setSecurityManager(previous);
        }
    }
}
