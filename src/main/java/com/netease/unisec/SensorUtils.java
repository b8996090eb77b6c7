/*
 * A sensor listener whose readings go straight to native code: onSensorChanged is native, accuracy
 * changes are ignored, and the private constructor blocks construction from other classes.
 */
package com.netease.unisec;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorUtils implements SensorEventListener {
    public static native boolean Manual_sensorvalue_start(String jkey, String strGameID);
    private SensorUtils() {

    }

    @Override
    public native void onSensorChanged(SensorEvent event);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
