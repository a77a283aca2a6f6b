/*
 * Stand-in for the AppsFlyer attribution SDK's listener (an ad-attribution service, not rebuilt).
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> data);

    void onAppOpenAttribution(Map<String, String> data);
}
