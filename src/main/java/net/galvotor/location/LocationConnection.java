/*
 * Holds an activity to register with the location service; when binding completes it passes that
 * activity to addListener and keeps the binder for later distance reads and removal.
 */
package net.galvotor.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.galvotor.activity.LocationAudioActivity;

/**
 * Marshalling between an activity and the location service. Adds the activity as listener once connected.
 */

public class LocationConnection implements ServiceConnection {
    private LocationAudioActivity listener;
    private LocationBinder binder;


    public LocationConnection(LocationAudioActivity listener) {
        this.listener = listener;
    }

    public void removeListener(LocationAudioActivity activity) {
        if (binder != null)
            binder.removeListener(activity);
        listener = null;
    }

    public double getDistance() {
        if (binder != null)
            return binder.getDistance();
        // Reports 0.0 until the service has connected.
        return 0.0;
    }

    public void onServiceConnected(ComponentName c, IBinder b) {
        // The cast works only for a service in this process whose onBind returns a LocationBinder.
        binder = (LocationBinder)b;
        binder.addListener(listener);
    }

    public void onServiceDisconnected(ComponentName c) {
        Log.i("galvotor", "onServiceDisconnected");
    }
}
