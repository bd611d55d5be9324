/*
 * Implemented by board layers and called by LayerFactory on every rotation reading.
 */
package sensor;

/**
 * A layer of the board that follows the device's orientation, in radians.
 */
public interface GridRenderer {
    void onSensorChanged(float yaw, float roll, float pitch);
}
