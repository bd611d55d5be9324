// Stand-in for Google Play services' LocationRequest (the fused location client needs the Google
// Play services app, which these machines lack); FusedLocationProviderClient turns it into
// Android's own request.
package com.google.android.gms.location;

public class LocationRequest {
    // The same value as android.location.LocationRequest.QUALITY_HIGH_ACCURACY.
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    long interval;
    long fastestInterval;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    /**
     * Not in Play services' class: it maps interval, fastest interval and priority onto Android's
     * LocationRequest.Builder, with the priority becoming the quality.
     */
    public android.location.LocationRequest toAndroid() {
        return new android.location.LocationRequest.Builder(interval)
                .setMinUpdateIntervalMillis(fastestInterval)
                .setQuality(priority)
                .build();
    }
}
