/*
 * Feeds gyroscope events through Robolectric's sensor shadow into an AdManager binding, then
 * checks the value it publishes under m, both after long uptime and across a pause.
 */
package sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.AdManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorBindingTest {
    Context context = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
    AdManager manager = new AdManager(context, 1, 720, 1280);

    Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    String send(Sensor sensor, long timestamp, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(timestamp).build());
        // Runs what the event queued on the main looper, so the bridge value read next already
        // reflects this event.
        ShadowLooper.idleMainLooper();
        return manager.getBridge().getValue("m");
    }

    @Test
    public void gyroStepsStayExactAfterDaysOfUptime() {
        Sensor gyro = add(Sensor.TYPE_GYROSCOPE);
        manager.resume();
        manager.bindSensor("motion", new String[] {"x", "y", "z", "m"});
        // Four days is 345,600,000,000,000 ns, where a float's spacing is 2^25 ns (about 33.6 ms),
        // so a 20 ms step comes out near 1.146 only if the time difference is taken before any
        // narrowing to float.
        long fourDays = 4L * 24 * 3600 * 1_000_000_000L;
        send(gyro, fourDays, 1f, 0f, 0f);
        // 1 rad/s for 20 ms turns by 1.146 degrees.
        assertEquals(1.146f, Float.parseFloat(send(gyro, fourDays + 20_000_000L, 1f, 0f, 0f)), 0.01f);
        // after a pause of 10 s the first event only records its time
        manager.pause();
        manager.resume();
        // Counting the 10 s gap at 1 rad/s would add 10 rad, about 573 degrees, yet the reading
        // stays 1.146.
        assertEquals(1.146f, Float.parseFloat(send(gyro, fourDays + 10_020_000_000L, 1f, 0f, 0f)), 0.01f);
    }
}
