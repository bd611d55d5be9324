/*
 * A latitude and longitude on a sphere of radius 6371000 m, with the great-circle bearing,
 * distance, destination and distance-from-line math GameState uses to lay out and read the board.
 * Distances are in metres and angles in degrees.
 */
package app.maze;

import android.location.Location;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A null Location yields 0,0.
     */
    public GeoPoint(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    GeoPoint(GeoPoint p) {
        this.latitude = p.latitude;
        this.longitude = p.longitude;
    }

    /**
     * Initial great-circle bearing toward end, brought into [0, 360) by adding 360 before the
     * modulo; due north is 0 and due east is 90.
     */
    double bearingTo(GeoPoint end) {
        double latStart = Math.toRadians(this.latitude);
        double latEnd = Math.toRadians(end.latitude);
        double longDelta = Math.toRadians(end.longitude - this.longitude);

        double y = Math.sin(longDelta) * Math.cos(latEnd);
        double x = Math.cos(latStart) * Math.sin(latEnd) - Math.sin(latStart) * Math.cos(latEnd) * Math.cos(longDelta);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Signed distance from the great circle through lineStart and lineEnd; it is positive when
     * this point lies to the right of that direction, as for a line heading 0° and a point bearing
     * 90° from lineStart.
     */
    double crossTrackDistance(GeoPoint lineStart, GeoPoint lineEnd) {
        double arc = lineStart.distanceTo(this) / 6371000.0;
        double theta13 = Math.toRadians(lineStart.bearingTo(this));
        double theta12 = Math.toRadians(lineStart.bearingTo(lineEnd));
        return Math.asin(Math.sin(arc) * Math.sin(theta13 - theta12)) * 6371000.0;
    }

    /**
     * Point reached by travelling distance metres along bearing; the longitude is wrapped into
     * [-180, 180) by adding 540 before the modulo.
     */
    GeoPoint destinationPoint(double distance, double bearing) {
        double arc = distance / 6371000.0;
        double theta = Math.toRadians(bearing);
        double latStart = Math.toRadians(this.latitude);
        double longStart = Math.toRadians(this.longitude);
        double sinStart = Math.sin(latStart);
        double cosStart = Math.cos(latStart);
        double sinArc = Math.sin(arc);
        double cosArc = Math.cos(arc);
        double sinTheta = Math.sin(theta);
        double sinLat2 = sinStart * cosArc + cosStart * sinArc * Math.cos(theta);
        double lat2 = Math.asin(sinLat2);
        double lon2 = longStart + Math.atan2(sinTheta * sinArc * cosStart, cosArc - sinStart * sinLat2);
        double long2Degrees = (Math.toDegrees(lon2) + 540) % 360 - 180;
        return new GeoPoint(Math.toDegrees(lat2), long2Degrees);
    }

    /**
     * Haversine distance in metres; the diameter times atan2 equals the radius times the usual
     * 2·atan2.
     */
    double distanceTo(GeoPoint other) {
        final double EARTH_DIAMETER = 6371000.0 * 2;//meters
        double latStart = Math.toRadians(this.latitude);
        double latEnd = Math.toRadians(other.latitude);
        double latDelta = Math.toRadians(other.latitude - this.latitude);
        double longDelta = Math.toRadians(other.longitude - this.longitude);
        double a = Math.sin(latDelta / 2) * Math.sin(latDelta / 2) + Math.cos(latStart) * Math.cos(latEnd) * Math.sin(longDelta / 2) * Math.sin(longDelta / 2);
        return EARTH_DIAMETER * Math.atan2(Math.sqrt(a), Math.sqrt(1.0f - a));
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj == this) || ((obj instanceof GeoPoint) && (((GeoPoint)obj).latitude == this.latitude) && (((GeoPoint)obj).longitude == this.longitude)));
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Within 90° of the line direction, multiplies the straight distance by cos(90 - delta), the
     * sine of the angle, giving the distance off the line: 10 m at 30° gives 5 m. Outside that
     * range the straight distance to lineStart is kept. The result is rounded to centimetres and
     * made positive.
     */
    double projectedDistance(GeoPoint lineStart, GeoPoint lineEnd) {
        double bearingStart = lineStart.bearingTo(lineEnd);
        double bearingEnd = lineStart.bearingTo(this);
        double distance = lineStart.distanceTo(this);
        // Wrapped into [-180,180), so bearings on either side of north compare as close.
        double delta = (bearingEnd - bearingStart + 540) % 360 - 180;
        if (Math.abs(delta) < 90) {
            distance *= Math.cos(Math.toRadians(90 - delta));
        }
        return Math.abs(Math.round(100 * distance) / 100.0);
    }
}
