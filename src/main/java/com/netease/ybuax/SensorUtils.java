/*
 * Listens for sensor events and passes each reading straight to native code; the private
 * constructor stops Java code outside this class from creating instances, and accuracy changes are
 * ignored.
 */
package com.netease.ybuax;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorUtils implements SensorEventListener {

    private SensorUtils() {
    }

    @Override
    public native void onSensorChanged(SensorEvent event);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public static native boolean Manual_sensorvalue_start(String totalstr,String emptyjfgameid);
}
