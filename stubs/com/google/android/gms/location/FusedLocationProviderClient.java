// Stand-in for Google Play services' fused location client: updates come from Android's own GPS
// provider through LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Starts updates at the request's intervals, delivered on the looper's thread.
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Play services returns a Task from this and from removeLocationUpdates; this stub returns
        // nothing.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.toAndroid(), new Handler(looper)::post, callback);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        locationManager.removeUpdates(callback);
    }
}
