package net.galvotor.location;

import android.os.Binder;

import net.galvotor.activity.LocationAudioActivity;

/**
 * Interface to add or remove an activity as listener of the service
 * and to read the distance travelled.
 */

class LocationBinder extends Binder {
    /**
     * Holds the service directly, so it works only for same-process clients.
     */
    private final FusedLocationService service;

    LocationBinder(FusedLocationService service) {
        this.service = service;
    }

    void removeListener(LocationAudioActivity listener) {
        if (service != null)
            service.removeListener(listener);
    }

    /**
     * 0.0 when no service is held.
     */
    double getDistance() {
        if (service != null)
            return service.getDistance();
        return 0.0;
    }

    public void addListener(LocationAudioActivity listener) {
        if (service != null)
            service.addListener(listener);
    }
}
