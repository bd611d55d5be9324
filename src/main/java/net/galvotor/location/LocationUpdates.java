/*
 * Location callback that forwards each fix to the current listener and sums the distance between
 * consecutive fixes.
 */
package net.galvotor.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import net.galvotor.activity.LocationAudioActivity;

class LocationUpdates extends LocationCallback {
    LocationAudioActivity listener;
    Location lastLocation;
    double distance;

    LocationUpdates(LocationAudioActivity listener) {
        this.listener = listener;
        distance = 0.0;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // With no listener the whole batch is skipped, so neither distance nor lastLocation
        // advance.
        if (locationResult != null && listener != null) {
            for (Location location : locationResult.getLocations()) {
                // Only fixes with accuracy under 20 metres add distance, yet every fix becomes
                // lastLocation: for A, B (accuracy 30), C (accuracy 5), B adds nothing and C adds
                // the B-to-C distance.
                if (lastLocation != null && location.getAccuracy() < 20) {
                    distance += lastLocation.distanceTo(location);
                }
                lastLocation = location;
                listener.onLocation(location);
            }
        }
    }
}
