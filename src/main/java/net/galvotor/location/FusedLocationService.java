/*
 * Runs fused location updates for one listening activity at a time and keeps the distance
 * travelled. The first addListener request starts updates with a LocationUpdates callback; later
 * calls only swap that callback's listener, so the accumulated distance survives activities
 * changing. onDestroy removes the updates once they have started.
 */
package net.galvotor.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import net.galvotor.activity.LocationAudioActivity;

/**
 * Service to register for location updates when a binder activates it.
 */

public class FusedLocationService extends Service {
    private boolean started;
    private LocationUpdates callback;
    private FusedLocationProviderClient locationClient;
    private IBinder binder;

    private void startUpdates(LocationAudioActivity listener) {
        LocationRequest r = new LocationRequest();
        // Asks for high-accuracy fixes about every second, delivered on the looper of the thread
        // that calls addListener.
        r.setInterval(1000);
        r.setFastestInterval(1000);
        r.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        callback = new LocationUpdates(listener);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.requestLocationUpdates(r, callback, Looper.myLooper());
    }

    public void addListener(LocationAudioActivity listener) {
        if (!started) {
            started = true;
            startUpdates(listener);
        } else {
            callback.listener = listener;
            // Replays the last known fix so a newly attached activity need not wait for the next
            // update.
            if (callback.lastLocation != null)
                listener.onLocation(callback.lastLocation);
        }
    }

    public void removeListener(LocationAudioActivity listener) {
        // Clears only when the given activity is still the current listener, so a late removal by
        // an older activity does not detach a newer one.
        if (callback.listener == listener)
            callback.listener = null;
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        binder = new LocationBinder(this);
        started = false;
    }

    public void onDestroy() {
        super.onDestroy();
        // Updates exist only once a listener was added.
        if (started) {
            locationClient.removeLocationUpdates(callback);
            callback.listener = null;
        }
    }

    /**
     * Reports 0.0 until the first listener has started updates.
     */
    public double getDistance() {
        if (callback != null)
            return callback.distance;
        return 0.0;
    }
}
