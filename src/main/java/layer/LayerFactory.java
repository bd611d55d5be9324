/*
 * Feeds the device's rotation to every GridRenderer that was added. add starts sensor listening on
 * demand. clear drops the layers and stops listening, while release and resume stop and restart
 * the sensor without touching the list. Each rotation-vector reading becomes a rotation matrix and
 * then azimuth, pitch and roll. The two arrays are reused for every event, so no reading is kept.
 */
package layer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import sensor.GridRenderer;

/**
 * Hands the device's orientation to the layers of the board while it has any.
 */
public class LayerFactory implements SensorEventListener {
    private final SensorManager sensorManager;
    private final List<GridRenderer> layers = new ArrayList<>();
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private boolean listening;

    public LayerFactory(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void add(GridRenderer layer) {
        layers.add(layer);
        resume();
    }

    // Listens to the orientation again after release.
    public void resume() {
        if (!listening) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // listening stays false when the device has no rotation-vector sensor or registration
            // fails, so a later resume tries again.
            listening = sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Drops the layers before a new board is loaded.
    public void clear() {
        layers.clear();
        release();
    }

    public void release() {
        sensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // Azimuth, pitch and roll, in that order.
        SensorManager.getOrientation(rotation, orientation);
        for (GridRenderer layer : layers) {
            // Reordered to fit GridRenderer's yaw, roll, pitch: index 2 is roll and index 1 is
            // pitch.
            layer.onSensorChanged(orientation[0], orientation[2], orientation[1]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
