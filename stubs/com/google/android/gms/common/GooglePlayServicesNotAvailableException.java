/*
 * Stand-in for Google Play services' exception for missing Play services.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
