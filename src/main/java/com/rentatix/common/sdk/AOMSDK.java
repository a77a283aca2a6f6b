package com.rentatix.common.sdk;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rentatix.common.Native;
import com.rentatix.common.Net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade of the game's SDKs: attribution, Facebook, Google Pay results, lifecycle and the
 * diagnostic events that go to the crash log.
 */
public class AOMSDK {

    /**
     * Posted to the native side on the back key, so the game decides what it does.
     */
    public static final String UI_BACK_PRESSED = "ui_back_pressed";

    /**
     * Posted to the native side with the outcome of a Google Pay purchase.
     */
    public static final String GOOGLE_PAY_RESULT = "google_pay_result";

    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static Activity mActivity = null;

    private static CallbackManager callbackManager = null;

    private static Map<String, String> conversionData = null;

    private static Map<String, String> appOpenAttribution = null;

    private static boolean thirdPartyIntentShowing = false;

    public static void initWhenAppStarts(Activity activity) {
        mActivity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    public static void initWhenGameStarts(Activity activity) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                Map<String, String> conversion = new HashMap<String, String>();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    conversion.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                conversionData = conversion;
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                appOpenAttribution = data;
            }
        });
        appsFlyer.start(activity);
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static Map<String, String> getConversionData() {
        return conversionData;
    }

    public static Map<String, String> getAppOpenAttribution() {
        return appOpenAttribution;
    }

    /**
     * Tells the game the outcome of a Google Pay purchase: the purchase data and signature when
     * Play says OK, the response code otherwise. Nothing is granted or verified here.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Intent result = data != null ? data : new Intent();
            int responseCode = result.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            boolean ok = resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK;

            JSONObject info = new JSONObject();
            info.put("status", ok ? "ok" : resultCode == Activity.RESULT_CANCELED ? "cancelled" : "failed");
            if (ok) {
                info.put("purchase_data", result.getStringExtra("INAPP_PURCHASE_DATA"));
                info.put("signature", result.getStringExtra("INAPP_DATA_SIGNATURE"));
            } else {
                info.put("response_code", responseCode);
            }
            Native.postNotification(GOOGLE_PAY_RESULT, info.toString());
        } catch (Exception ex) {
            Net.logError(ex);
        }
    }

    public static void onStart(Activity activity) {
        sendLogEvent("lifecycle", "start");
    }

    public static void onResume(Activity activity) {
        thirdPartyIntentShowing = false;
        sendLogEvent("lifecycle", "resume");
    }

    public static void onPause(Activity activity) {
        // Until the next onResume another party's screen is in front of the game.
        thirdPartyIntentShowing = true;
        sendLogEvent("lifecycle", "pause");
    }

    public static void onStop(Activity activity) {
        sendLogEvent("lifecycle", "stop");
    }

    public static boolean isThirdPartyIntentShowing() {
        return thirdPartyIntentShowing;
    }

    public static void onBackPressed() {
        Native.postNotification(UI_BACK_PRESSED);
    }

    public static void sendLogEvent(String name, String value) {
        FirebaseCrashlytics.getInstance().log(name + ": " + value);
    }

    public static void sendLogEvent(String name, JSONObject value) {
        sendLogEvent(name, value.toString());
    }

    public static void sendInputLogEvent(String action) {
        sendLogEvent("input", action);
    }

    public static void destroy() {
        mActivity = null;
        callbackManager = null;
    }
}
