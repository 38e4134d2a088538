/*
 * Forwards accelerometer readings to the native GL2JNILib.accel with a millisecond time stamp. The
 * owner must call onResumeE to register at the fastest rate and onPauseE to stop delivery.
 */
package com.android.gl2jni;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Accelerometer implements SensorEventListener {

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
         float x = event.values[0];
         float y = event.values[1];
         float z = event.values[2];
         // Magnitude of the acceleration vector, used only for the cutoff below.
         float length = (float)Math.sqrt(x * x + y * y + z * z);
         
         // Readings under 0.02 are dropped as near-zero.
         if (length < 0.02f)
        	 return; 
         
         // SensorEvent.timestamp is in nanoseconds, so 5,000,000,000 becomes 5000 ms.
         long stamp = event.timestamp/ 1000000;
         GL2JNILib.accel(stamp, x, y, z);
    }
    
    private Activity m_activity;
    private SensorManager m_sensorManager;

    public Accelerometer(Activity activity){
        m_activity = activity;
        m_sensorManager = (SensorManager)m_activity.getSystemService(Context.SENSOR_SERVICE);
    }
       
    protected void onResumeE(){
        Sensor sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer nothing is registered and no readings arrive.
        if (sensor != null)
            m_sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    protected void onPauseE(){
        // Removes this listener from every sensor it was registered for.
        m_sensorManager.unregisterListener(this);
    }
}
