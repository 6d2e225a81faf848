/*
 * Turns accelerometer or gyroscope events into string values in the DataBridge. The first three
 * keys receive per-axis readings, and a fourth key, when present, receives one motion magnitude
 * from computeMotion. That magnitude is the tilt away from the first accelerometer sample, or the
 * largest accumulated gyro rotation in degrees. reset clears the baseline and timing state between
 * pauses.
 */
package sensor;

import core.DataBridge;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class MotionSensor extends SensorBase {

    public boolean firstSample = false;
    public float baseX = 0;
    public float baseY = 0;
    public long lastTimestamp;
    public float angleX;
    public float angleY;
    public float angleZ;
    public boolean gyroReady;
    public static int movementIntervalMs = 250;
    public long startTimeMs = 0;
    public float[] smoothedValues;

    public MotionSensor(DataBridge bridge, String type, int sensorType, Sensor sensor,
                        String[] keys, SensorManager sensors) {
        super(bridge, type, sensorType, sensor, keys);
        try {
            // Without a sensor from the caller, the default accelerometer is used; if the device
            // has none, the constructor returns before allocating smoothedValues.
            if (this.sensor == null) {
                sensorType = Sensor.TYPE_ACCELEROMETER;
                this.sensorType = sensorType;
                this.sensor = sensors.getDefaultSensor(sensorType);
                if (this.sensor == null) {
                    return;
                }
            }
            smoothedValues = new float[3];
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void reset() {
        super.reset();
        // The baseline, start time, last timestamp and gyroReady are cleared, so the first gyro
        // event after a pause only records its timestamp; accumulated gyro angles persist.
        firstSample = false;
        startTimeMs = 0;
        lastTimestamp = 0;
        gyroReady = false;
    }

    @Override
    public void dispatchValues(SensorEvent event) {
        try {
            // keys[0] to keys[2] are read, so keys must hold at least three entries; a null key
            // skips its axis.
            for (int i = 0; i < 3; i++) {
                if (keys[i] == null) {
                    continue;
                }
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // low-pass filter on the accelerometer values
                    smoothedValues[i] = smoothedValues[i] * .85f + event.values[i] * .15f;
                    // With an old value of 0 and a reading of 9.8, the stored value becomes 1.47,
                    // then 2.72 after a second equal reading.
                    bridge.setValue(keys[i], smoothedValues[i] + "");
                } else {
                    // Other sensor types are written unfiltered and multiplied by 10.
                    bridge.setValue(keys[i], 10 * event.values[i] + "");
                }
            }
            if (keys.length > 3) {
                computeMotion(event);
            }
        } catch (Throwable throwable) {
        }
    }

    public final void computeMotion(SensorEvent event) {
        try {
            if (sensor == null) {
                return;
            }
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                // The first accelerometer sample only becomes the baseline and writes nothing.
                if (!firstSample) {
                    firstSample = true;
                    baseX = x;
                    baseY = y;
                } else if (keys.length > 3) {
                    float xVal = Math.abs(baseX - x);
                    // When z is negative, the x deviation becomes 19.6, twice 9.8, plus the loss
                    // in x magnitude: baseX 0 and x -2 give 17.6.
                    if (z < 0) {
                        float z1 = Math.abs(baseX) - Math.abs(x);
                        xVal = Math.abs( 19.6f + z1);
                    }
                    float yVal =  Math.abs(baseY - y);
                    float value = Math.max(xVal, yVal);
                    // A change of 9.8 maps to 90, so 4.9 on the larger axis gives 45, and the 17.6
                    // case above gives about 161.6.
                    value = value / 9.8f * 90;
                    bridge.setValue(keys[3], value + "");
                }
            } else if (sensorType == Sensor.TYPE_GYROSCOPE) {
                // The first gyro event after construction or reset only stores its timestamp.
                if (lastTimestamp != 0) {
                    if (startTimeMs == 0) {
                        startTimeMs = System.currentTimeMillis();
                    }
                    // Timestamps are in nanoseconds, so dt is in seconds; radians per second times
                    // dt gives radians, for example 1 rad/s over 0.02 s is about 1.15 degrees.
                    final float dt =
                            (event.timestamp - lastTimestamp) *  0.000000001f;
                    float deltaXDegrees = (float) Math.toDegrees(event.values[0] * dt);
                    float deltaYDegrees = (float) Math.toDegrees(event.values[1] * dt);
                    float deltaZDegrees = (float) Math.toDegrees(event.values[2] * dt);
                    // before the first accepted sample, large jumps right after start are ignored
                    if (!gyroReady
                            && (Math.abs(deltaXDegrees) > 3
                            || Math.abs(deltaYDegrees) > 3
                            || Math.abs(deltaZDegrees) > 3)
                            && System.currentTimeMillis() - startTimeMs <= movementIntervalMs) {
                        // Returning here also skips the timestamp update, so the next dt reaches
                        // back to the last stored timestamp.
                        return;
                    }

                    float refX = deltaXDegrees + angleX;
                    float refY = deltaYDegrees + angleY;
                    float refZ = deltaZDegrees + angleZ;


                    if (keys.length > 3) {
                        float xValue = Math.abs(refX);
                        float yValue = Math.abs(refY);
                        float zValue =  Math.abs(refZ);
                        // keys[3] gets the largest absolute accumulated angle of the three axes.
                        float value = Math.max(Math.max(xValue, yValue), zValue);
                        bridge.setValue(keys[3], value + "");
                    }

                    angleX = refX;
                    angleY = refY;
                    angleZ = refZ;
                    gyroReady = true;
                }

                lastTimestamp = event.timestamp;
            }
        } catch (Exception e) {
        }
    }
}
