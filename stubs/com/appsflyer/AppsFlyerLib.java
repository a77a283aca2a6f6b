/*
 * Stand-in for the AppsFlyer attribution SDK (an ad-attribution service, not rebuilt): start
 * reports an organic install as conversion data, with whether this is the first launch kept on the
 * device, and the deep link that opened the activity, with its query parameters, as app-open
 * attribution.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.listener = listener;
    }

    public void start(Activity activity) {
        if (listener == null) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        Map<String, Object> conversion = new HashMap<String, Object>();
        conversion.put("af_status", "Organic");
        conversion.put("is_first_launch", !preferences.getBoolean("launched", false));
        preferences.edit().putBoolean("launched", true).apply();
        listener.onConversionDataSuccess(conversion);

        Uri link = activity.getIntent() != null ? activity.getIntent().getData() : null;
        if (link != null) {
            Map<String, String> appOpen = new HashMap<String, String>();
            appOpen.put("link", link.toString());
            for (String name : link.getQueryParameterNames()) {
                appOpen.put(name, link.getQueryParameter(name));
            }
            listener.onAppOpenAttribution(appOpen);
        }
    }
}
