// Stand-in for com.google.android.gcm.GCMRegistrar: the discontinued GCM client library (on no registry); no GCM service exists here.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    static final String PREFS = "gcm";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** Nothing to check: there is no GCM service to look for. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check: the stand-in needs no manifest entries. */
    public static void checkManifest(Context context) {
    }

    /** The registration id saved on this device, or "" when none. */
    public static String getRegistrationId(Context context) {
        // No app-version check here, unlike the library.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }
}
