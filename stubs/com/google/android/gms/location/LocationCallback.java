// Stand-in for Google Play services' location callback: Android's LocationManager delivers each
// fix to it, and onLocationResult receives it.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;

import java.util.Collections;

public abstract class LocationCallback implements LocationListener {

    /**
     * Abstract here; Play services gives it an empty default.
     */
    public abstract void onLocationResult(LocationResult result);

    @Override
    public void onLocationChanged(Location location) {
        onLocationResult(new LocationResult(Collections.singletonList(location)));
    }
}
