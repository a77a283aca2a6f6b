/*
 * Stand-in for Google Play services' advertising id client (an ad service, not rebuilt). The id is
 * a random UUID made once and kept on the device, in the shared preferences "google_ads", where
 * the boolean "limit_ad_tracking" holds the user's opt-out; Play services must be available.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        SharedPreferences preferences = context.getSharedPreferences("google_ads", Context.MODE_PRIVATE);
        String id = preferences.getString("ad_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("ad_id", id).commit();
        }
        return new Info(id, preferences.getBoolean("limit_ad_tracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
