/*
 * One shared SensorEventListener serves every binding. load creates a SensorBase or MotionSensor
 * for a known type and keeps it, and resume registers each inactive binding's sensor with that
 * listener. Each event goes to the active bindings whose sensor produced it. pause unregisters the
 * listener from all sensors at once and marks the bindings inactive, and destroy also drops them.
 */
package sensor;

import core.DataBridge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * The sensor binder: each scene's SensorBinder becomes a SensorBase or MotionSensor, registered
 * with the SensorManager while the ad is in the foreground, whose readings go into the named
 * scene variables.
 */
public class SensorBinder {
    public DataBridge bridge;
    public SensorManager sensorManager;
    public ArrayList<SensorBase> bindings = new ArrayList<>();

    public SensorEventListener eventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Iterates a copy, so bindings added during dispatch cannot break the loop.
            for (SensorBase b : new ArrayList<>(bindings)) {
                if (b.active && b.sensor == event.sensor) b.dispatchValues(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public SensorBinder(Context context, DataBridge bridge) {
        this.bridge = bridge;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * "motion" is the combined motion of the gyroscope (else the accelerometer); the other types
     * pass a sensor's raw values.
     */
    public void load(String type, String[] keys, boolean foreground) {
        // An unknown type, a missing sensor service or a device without the sensor leaves nothing
        // bound and raises no error.
        if (sensorManager == null || type == null) return;
        SensorBase binding;
        if (type.equals("motion")) {
            binding = new MotionSensor(bridge, type, Sensor.TYPE_GYROSCOPE,
                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), keys, sensorManager);
        } else {
            int sensorType = sensorType(type);
            // 0 marks an unknown name; none of the listed Sensor type constants is 0.
            if (sensorType == 0) return;
            binding = new SensorBase(bridge, type, sensorType, sensorManager.getDefaultSensor(sensorType), keys);
        }
        if (binding.sensor == null) return;
        bindings.add(binding);
        // Outside the foreground, the binding waits for the next resume to be registered.
        if (foreground) resume();
    }

    public static int sensorType(String type) {
        switch (type) {
            case "accelerometer": return Sensor.TYPE_ACCELEROMETER;
            case "gyroscope": return Sensor.TYPE_GYROSCOPE;
            case "orientation": return Sensor.TYPE_ORIENTATION;
            case "gravity": return Sensor.TYPE_GRAVITY;
            case "magnetic_field": return Sensor.TYPE_MAGNETIC_FIELD;
            case "light": return Sensor.TYPE_LIGHT;
            case "proximity": return Sensor.TYPE_PROXIMITY;
        }
        return 0;
    }

    public void resume() {
        for (SensorBase b : bindings) {
            // Active bindings are skipped, so calling resume twice does not register a sensor
            // twice; reset runs before registration, ahead of any new event.
            if (b.active) continue;
            b.reset();
            sensorManager.registerListener(eventListener, b.sensor, SensorManager.SENSOR_DELAY_GAME);
            b.active = true;
        }
    }

    public void pause() {
        if (sensorManager != null) sensorManager.unregisterListener(eventListener);
        for (SensorBase b : bindings) b.active = false;
    }

    public void destroy() {
        pause();
        bindings.clear();
    }
}
