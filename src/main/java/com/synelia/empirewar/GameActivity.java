/*
 * Hosts the Cocos2dx game and wires platform services around it. onCreate turns on crash
 * collection, keeps the screen awake, records the singleton and prefers IPv4. It then initializes
 * JNI, AOMSDK and InputHelper in separate try blocks, so one failure does not stop the rest, and
 * finally fetches the advertising ID on a background thread. The lifecycle, activity-result and
 * back-key callbacks forward to AOMSDK. rootInvisibleHeight is static state written by
 * InputHelper's keyboard listener.
 */
package com.synelia.empirewar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.multidex.MultiDex;

import com.rentatix.common.Jni;
import com.rentatix.common.Native;
import com.rentatix.common.input.InputHelper;
import com.rentatix.common.sdk.AOMSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import sfs2x.client.SmartFox;

public class GameActivity extends Cocos2dxActivity {

    /**
     * These hold the same strings as the InputHelper constants, which are the ones the keyboard
     * listener actually posts.
     */
    public static final String UI_KEYBOARD_DID_SHOW = "ui_keyboard_did_show";

    public static final String UI_KEYBOARD_DID_HIDE = "ui_keyboard_did_hide";

    private final String TAG = getClass().getSimpleName();

    private static final boolean DEBUG_SFS = true;
    private static final boolean VERBOSE_MODE = true;

    private enum Status {
        DISCONNECTED,
        CONNECTED,
        CONNECTING,
        CONNECTION_ERROR,
        CONNECTION_LOST,
        LOGGED,
        IN_A_ROOM
    }

    /**
     * 12-hour clock without AM or PM, so 2:05:09 in the morning and in the afternoon print the
     * same.
     */
    private static final SimpleDateFormat logDateFormater = new SimpleDateFormat("h:mm:ss", Locale.US);
    private final static int COLOR_GREEN = Color.parseColor("#99FF99");
    private final static int COLOR_BLUE = Color.parseColor("#99CCFF");
    private final static int COLOR_GRAY = Color.parseColor("#cccccc");

    private final static int COLOR_RED = Color.parseColor("#FF0000");
    private final static int COLOR_ORANGE = Color.parseColor("#f4aa0b");

    /**
     * Pixels at the bottom of the screen hidden from the content view at the last layout pass, as
     * measured by InputHelper. It starts at 0, the same value that means the keyboard is hidden.
     */
    public static int rootInvisibleHeight = 0;

    /**
     * Set in onCreate; onDestroy leaves it in place.
     */
    private static GameActivity instance = null;

    public String mProviderName;

    public static GameActivity getInstance() {
        return instance;
    }

    /**
     * First child of the content frame, i.e. the view set as content; null if no content has been
     * set yet.
     */
    private static View getRootView(Activity context) {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * mFrameLayout is the layout field inherited from Cocos2dxActivity.
     */
    public FrameLayout getRootFrameLayout() {
        return this.mFrameLayout;
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs before everything below; getRootView later needs the content view to
        // be in place.
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The keep-awake flag is also set in onStart and cleared in onStop, so it holds only
        // between start and stop.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;

        // Makes Java networking prefer IPv4 addresses, and is set before the SDK setup below.
        System.setProperty("java.net.preferIPv6Addresses", "false");

        try {

            /* JNI init */
            Jni.init(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            /* Initialize SDK */
            AOMSDK.initWhenAppStarts(this);
            // App-level setup runs before game-level setup; because both share one try, an
            // exception in the first skips the second.
            AOMSDK.initWhenGameStarts(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            /* keyboard listener */
            InputHelper.init(this, getRootView(this) );

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /* generate Advertise ID for Adjust tracking */
        fetchAdvertisingID();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        try {
            AOMSDK.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // Results for 10001 go only to AOMSDK.handleActivityResult and skip both super and the
        // callback manager, which receive every other request code.
        if (requestCode == 10001) { // Google Pay request code
            Log.i(TAG, "return from google pay");

            AOMSDK.handleActivityResult(requestCode, resultCode, data);

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        AOMSDK.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The flag is set before super.onStart and AOMSDK.onStart, mirroring onStop, which clears
        // it first.
        super.onStart();

        AOMSDK.onStart(this);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AOMSDK.onStop(this);

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AOMSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hooks wrap the base callbacks: after super on resume, and before super on pause.
        AOMSDK.onPause(this);

        super.onPause();
    }

    protected boolean isThirdPartyIntentShowing() {
        return AOMSDK.isThirdPartyIntentShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed and routed to onBackPressed; the key-up and all
        // other keys take the normal path.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by default; AOMSDK decides
        // what it does.
        AOMSDK.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context attached, so it follows super.attachBaseContext.
        MultiDex.install(this);
    }

    private void fetchAdvertisingID() {
        Log.v("OBSDK", "trying to get AdId from Google Play Services");

        // AdId from Google Play Services
        final int isPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (isPlayServicesAvailable == ConnectionResult.SUCCESS) {
            final Activity activity = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String adId = "";
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    } catch (IOException e) {
                        Log.e("OBSDK", e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.e("OBSDK", e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e("OBSDK", e.getMessage());
                    }

                    // AdID found
                    if (adInfo != null) {
                        adId = adInfo.getId();

                        // check if user has opted out of tracking
                        final boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                        // When the user limits ad tracking, this branch only logs; no notification
                        // or log event carries the ID.
                        if (limitAdTracking) {
                            Log.v("OBSDK", "userOptOutAdTracking --> Removing AdId from Prefs");
                        } else {
                            Log.v("OBSDK", "Saving AdId: " + adId + " to Prefs");
                            try {
                                JSONObject info = new JSONObject();
                                info.put("AdId", adId);
                                // The same {"AdId": ...} JSON goes to native code as adjust_info
                                // and to the SDK log.
                                Native.postNotification( "adjust_info", info.toString() );
                                AOMSDK.sendLogEvent("AdId", info.toString() );
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else {
            Log.e("OBSDK", "Error: Google Play Services are not available, error: " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
        }
    }

    SmartFox sfsClient;
    Status currentStatus = null;

}
