/*
 * Gathers device, app and attribution facts for the game, and wraps two app-level actions.
 * getDeviceInfo builds one JSON object from Build, system services, the package manager,
 * /proc/meminfo and the AOMSDK attribution maps, and returns it as a string. The UUID calls
 * delegate to DeviceUUID through the Cocos2dx context, while getDeviceInfo and exitGame depend on
 * AOMSDK.getActivity() being set. getLocalHour stands alone.
 */
package com.rentatix.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rentatix.common.sdk.AOMSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    /**
     * Each call obtains the DeviceUUID helper for the current Cocos2dx context and reads from it;
     * setDeviceUUID below writes through the same helper.
     */
    public static String getDeviceUUID() {
        return DeviceUUID.obtain(Cocos2dxActivity.getContext()).getDeviceUUID();
    }

    public static void setDeviceUUID(String uuid) {
        DeviceUUID.obtain(Cocos2dxActivity.getContext()).setDeviceUUID(uuid);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * A failure in the RAM, input-method, conversion or app-open block only leaves that key out. A
     * PackageManager.NameNotFoundException or JSONException drops the whole result, and the method
     * returns an empty string.
     */
    public static String getDeviceInfo() {
        try {
            JSONObject info = new JSONObject();
            Context context = AOMSDK.getActivity().getApplicationContext();

            // device model
            String deviceModel = Build.MODEL;
            info.put("model", deviceModel);

            String osVersion = Build.VERSION.RELEASE;
            info.put("os_version", osVersion);

            int osBuild = Build.VERSION.SDK_INT;
            // Builds are sent as strings, e.g. SDK level 30 becomes "30", while the network type
            // and screen size stay numeric.
            info.put("os_build", new Integer(osBuild).toString());

            // operator
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = mTelephonyMgr.getSimOperator();
            info.put("operator_name", operator);

            // connection type
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // With no active network, the network_type key is absent rather than null.
            if (netInfo != null) {
                int netType = netInfo.getType();
                info.put("network_type", netType);
            }

            // screen resolution
            DisplayMetrics metrics = new DisplayMetrics();
            AOMSDK.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            info.put("screen_w", metrics.widthPixels);
            info.put("screen_h", metrics.heightPixels);
            // scale is always 1; screen_w and screen_h are raw pixels from the default display.
            info.put("scale", 1);

            // application info
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int appBuild = packageInfo.versionCode;
            info.put("app_build", new Integer(appBuild).toString());

            String appVersion = packageInfo.versionName;
            info.put("app_version", appVersion);

            // extended technical info
            // RAM
            try {
                FileReader fstream = new FileReader("/proc/meminfo");
                BufferedReader in = new BufferedReader(fstream, 8192); // 8kb
                // The first line of /proc/meminfo holds the total, e.g. "MemTotal:  3912340 kB"
                // splits into ["MemTotal:", "3912340", "kB"], so index 1 is the size in kB.
                String line = in.readLine();
                String[] RAMinfo = line.split("\\s+"); // will split on one or more spaces
                long RAMsize = Long.valueOf(RAMinfo[1]);
                in.close();
                info.put("memory_size", RAMsize);
            } catch (IOException e) {

            }

            // Input Method
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) AOMSDK.getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                List<InputMethodInfo> list = inputMethodManager.getEnabledInputMethodList();
                // Reports the package of the first enabled input method, which need not be the one
                // currently selected; an empty list adds nothing.
                if (list.size() > 0) {
                    InputMethodInfo inputMethodInfo = list.get(0);
                    info.put("input_method", inputMethodInfo.getPackageName());
                }
            } catch (Exception e) {

            }

            // conversion data
            try {
                // Each map entry becomes a string field of a nested object. If the SDK returns no
                // map, the loop throws, the catch swallows it, and the key is left out.
                Map<String, String> conversionData = AOMSDK.getConversionData();
                JSONObject subInfo = new JSONObject();
                for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                    subInfo.put(entry.getKey(), entry.getValue());
                }
                info.put("conversion", subInfo);
            } catch (Exception e) {

            }

            // app_open data
            try {
                Map<String, String> appOpenData = AOMSDK.getAppOpenAttribution();
                JSONObject subInfo = new JSONObject();
                for (Map.Entry<String, String> entry : appOpenData.entrySet()) {
                    subInfo.put(entry.getKey(), entry.getValue());
                }
                info.put("app_open", subInfo);
            } catch (Exception e) {

            }
            return info.toString();
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns at once when no activity is known. Otherwise the finish and the process exit run
     * about 1 ms later on the Timer's own thread, after this call has returned.
     */
    public static void exitGame() {
        if (AOMSDK.getActivity() == null) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AOMSDK.getActivity().finish();
                System.exit(0);
            }
        }, 1);
    }

    /**
     * Hour of day from 0 to 23 in the device's default time zone, e.g. 14 at 2:30 PM local time.
     */
    public static int getLocalHour() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
