/*
 * Callback contract for orientation events, whose first value has already been corrected for
 * screen rotation.
 */
package com.zalnero.android.framework.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public interface OrientationListener extends SensorListener{
	
	public void onSensorChanged(SensorEvent event);

    public void onAccuracyChanged(Sensor sensor, int accuracy);

}
