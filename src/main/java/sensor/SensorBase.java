/*
 * Base sensor adapter that copies each event value, as a string, into the DataBridge key with the
 * same index; subclasses override reset and dispatchValues.
 */
package sensor;

import core.DataBridge;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class SensorBase {
    public DataBridge bridge;
    public int sensorType;
    public Sensor sensor;
    public String[] keys;
    public boolean active;

    public SensorBase(DataBridge bridge, String type, int sensorType, Sensor sensor,
                      String[] keys) {
        this.bridge = bridge;
        this.sensorType = sensorType;
        this.sensor = sensor;
        if (keys != null) {
            // Cloned, so later edits to the caller's array do not change these keys.
            this.keys = keys.clone();
        }
    }

    public void reset(){}

    public void dispatchValues(SensorEvent event) {
        try {
            if (keys == null || keys.length <= 0) {
                return;
            }
            // If keys is shorter than event.values, the index throws and the remaining values are
            // skipped, because the exception is caught.
            for (int i = 0; i < event.values.length; i++) {
                if (keys[i] != null) {
                    bridge.setValue(keys[i], "" + event.values[i]);
                }
            }
        } catch (Throwable throwable) {
        }

    }
}
