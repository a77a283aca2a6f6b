/*
 * Robolectric checks of GameActivity's wiring. Launch sets up the window, the JNI handle, the SDK
 * facade and the lifecycle log. Lifecycle calls toggle keep-screen-on and the third-party flag.
 * Activity results and the back key are forwarded, and the advertising id path depends on Play
 * services and the limit-tracking preference. Each test starts with an empty notification record,
 * and results are read through NativeSide.
 */
package com.synelia.empirewar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.rentatix.common.ShadowJni;
import com.rentatix.common.ShadowNative;
import com.rentatix.common.sdk.AOMSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.synelia.empirewar.NativeSide.await;
import static com.synelia.empirewar.NativeSide.crashLogHas;
import static com.synelia.empirewar.NativeSide.last;
import static com.synelia.empirewar.NativeSide.logged;
import static com.synelia.empirewar.NativeSide.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void clearNativeSide() {
        ShadowNative.reset();
    }

    private static boolean keepsScreenOn(Activity activity) {
        // Tests the FLAG_KEEP_SCREEN_ON bit of the window's current flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void launchSetsUpTheGame() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertSame(activity, GameActivity.getInstance());
        assertTrue(keepsScreenOn(activity));
        // The game's root layout must be the first child of the content view.
        assertSame(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), activity.getRootFrameLayout());
        assertSame(activity, ShadowJni.getActivity());
        assertSame(activity, AOMSDK.getActivity());
        // Launch leaves the system property set to "false".
        assertEquals("false", System.getProperty("java.net.preferIPv6Addresses"));
        assertTrue(crashLogHas("lifecycle: resume"));
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(13302, info.versionCode);
        assertEquals("1.0.035", info.versionName);
    }

    @Test
    public void attachBaseContextInstallsMultiDex() {
        Robolectric.buildActivity(GameActivity.class).setup();

        // The first line logged under the MultiDex tag shows installation ran when the activity
        // launched.
        assertEquals("Installing application", ShadowLog.getLogsForTag("MultiDex").get(0).msg);
    }

    @Test
    public void lifecycleReachesTheSdk() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();

        // Pausing sets the third-party flag, and the next resume clears it.
        controller.pause();
        assertTrue(activity.isThirdPartyIntentShowing());
        controller.resume();
        assertFalse(activity.isThirdPartyIntentShowing());
        // Stopping drops keep-screen-on and logs "lifecycle: stop"; the following start sets it
        // again.
        controller.pause().stop();
        assertFalse(keepsScreenOn(activity));
        assertTrue(crashLogHas("lifecycle: stop"));
        controller.start();
        assertTrue(keepsScreenOn(activity));
        controller.resume().pause().stop().destroy();
        // Destroying clears the activity held by AOMSDK.
        assertNull(AOMSDK.getActivity());
    }

    @Test
    public void googlePayResultGoesOnlyToTheSdk() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent purchase = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"7\"}").putExtra("INAPP_DATA_SIGNATURE", "sig");

        // RESULT_OK with RESPONSE_CODE 0 yields status "ok", with the purchase data and signature
        // passed through unchanged.
        activity.onActivityResult(10001, Activity.RESULT_OK, purchase);
        JSONObject result = new JSONObject(last(AOMSDK.GOOGLE_PAY_RESULT));
        assertEquals("ok", result.getString("status"));
        assertEquals("{\"orderId\":\"7\"}", result.getString("purchase_data"));
        assertEquals("sig", result.getString("signature"));

        // RESULT_CANCELED gives "cancelled", and the response code 1 is reported instead of
        // purchase data.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        result = new JSONObject(last(AOMSDK.GOOGLE_PAY_RESULT));
        assertEquals("cancelled", result.getString("status"));
        assertEquals(1, result.getInt("response_code"));

        // With request code 64206 the notification count stays the same, so no Google Pay result
        // is posted for it.
        int posted = names().size();
        activity.onActivityResult(64206, Activity.RESULT_OK, purchase);
        assertEquals(posted, names().size());
    }

    @Test
    public void backKeyDownGoesToTheGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // A key-up posts nothing; only the key-down is consumed and posted, and the activity keeps
        // running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(names().contains(AOMSDK.UI_BACK_PRESSED));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(names().contains(AOMSDK.UI_BACK_PRESSED));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void advertisingIdReachesTheNativeSideUnlessLimited() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Without the Play services package, launch logs the error under the OBSDK tag.
        assertTrue(logged("OBSDK", "Error: Google Play Services are not available"));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        // Once the package is installed, a new launch posts "adjust_info" from another thread,
        // hence the wait.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(await(() -> last("adjust_info") != null));
        String adId = activity.getSharedPreferences("google_ads", 0).getString("ad_id", null);
        // The posted AdId must equal the "ad_id" preference.
        assertEquals(adId, new JSONObject(last("adjust_info")).getString("AdId"));
        // The same data must also reach the crash log behind an "AdId: " prefix.
        assertTrue(await(() -> crashLogHas("AdId: " + last("adjust_info"))));

        // With limit_ad_tracking set, the next launch logs the opt-out, and the notification count
        // read before it must not grow.
        activity.getSharedPreferences("google_ads", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        int posted = names().size();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(await(() -> logged("OBSDK", "userOptOutAdTracking")));
        assertEquals(posted, names().size());
    }
}
