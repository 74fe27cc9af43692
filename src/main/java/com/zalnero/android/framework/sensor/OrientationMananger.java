/*
 * Bridges the platform orientation sensor to the registered OrientationListener instances. The
 * constructor creates one adapter; start registers it with the stored sampling delay and stop
 * unregisters it. Before fan-out, each event's first value is rewritten, so listeners get a
 * display-adjusted angle rather than the raw azimuth.
 */
package com.zalnero.android.framework.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.WindowManager;

public class OrientationMananger extends SensorManager {
	protected android.hardware.SensorManager sm;
	protected Sensor orientationSensor ;
	OrientationListenerAdapter orientationListener;
	private WindowManager windowManager;
	/**
	 * The sampling delay handed to registerListener.
	 */
	int duration;
	
	public OrientationMananger(Context context,int time) {
		// The context must be an Activity; any other Context throws ClassCastException here.
		Activity act = (Activity)context;
		windowManager = act.getWindowManager();
		sm = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices that lack this sensor.
		orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		orientationListener = new OrientationListenerAdapter();
		duration = time;
	}


	class OrientationListenerAdapter implements android.hardware.SensorEventListener{
		
		public void onSensorChanged(SensorEvent event) {
			
			// Example: raw 30 at rotation 1 gives 360-30-90 = 240. Raw 300 at rotation 3 gives
			// 60-270 = -210, and the result is not wrapped into 0..360.
			float angle = 360 - event.values[0];
			//处理横向显示的地图旋转
			int rota = windowManager.getDefaultDisplay().getRotation();
			//按屏幕旋转的角度修正
	        angle = angle - (rota*90) ;
	        // The platform event is changed in place, and every listener gets the same object.
	        event.values[0] = angle;
			excuteSensorChanged(event);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			excuteAccuracyChanged(sensor, accuracy);
		}
		
	};
	
	
	
	private void excuteSensorChanged(SensorEvent event){
		for (SensorListener element : listeners) {
			if (element instanceof OrientationListener) {
				OrientationListener lis = (OrientationListener) element;
				lis.onSensorChanged(event);	
			}
		}
	}
	
	private void excuteAccuracyChanged(Sensor sensor, int accuracy) {
		for (SensorListener element : listeners) {
			if (element instanceof OrientationListener) {
				OrientationListener lis = (OrientationListener) element;
				lis.onAccuracyChanged(sensor, accuracy);	
			}
		}
	}
	

	@Override
	public void start() {
		sm.registerListener(orientationListener, orientationSensor, duration);
	}


	@Override
	public void stop() {
		sm.unregisterListener(orientationListener,orientationSensor);
	}
	

}
