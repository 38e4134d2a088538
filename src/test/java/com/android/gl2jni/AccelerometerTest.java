/*
 * Checks that AmberActivity passes accelerometer readings to the game through Engine only while
 * resumed. Of the three readings, only the second is recorded, with its nanosecond timestamp
 * turned into milliseconds.
 */
package com.android.gl2jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ralrenor.enTCPanda.AmberActivity;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {

    @Test
    public void readingsReachTheGameOnlyWhileResumedAndAboveTheThreshold() {
        ActivityController<AmberActivity> game = Robolectric.buildActivity(AmberActivity.class).create();
        SensorManager sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before start and resume, so it already exists when the activity
        // resumes.
        shadow.addSensor(accelerometer);
        game.start().resume();
        // Drops any calls the activity made while starting, so only the readings below count.
        Engine.calls.clear();

        // The test expects the 0.01 reading to be dropped and the 0.02 reading to be recorded.
        shadow.sendSensorEventToListeners(reading(accelerometer, 5_000_000_000L, 0.01f));
        shadow.sendSensorEventToListeners(reading(accelerometer, 6_000_000_000L, 0.02f));
        game.pause();
        shadow.sendSensorEventToListeners(reading(accelerometer, 7_000_000_000L, 1f));

        // 6_000_000_000 ns appears as 6000 ms; the 1f reading sent after pause is absent.
        assertEquals("[accel(6000, 0.02, 0.0, 0.0)]", Engine.calls.toString());
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, long timestamp, float x) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp)
                .setValues(new float[] {x, 0f, 0f}).build();
    }
}
