// Stand-in for Google Play services' LocationServices: hands out the location and settings
// clients, which work through Android's own LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /**
     * Play services also has a Context overload; not here.
     */
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
