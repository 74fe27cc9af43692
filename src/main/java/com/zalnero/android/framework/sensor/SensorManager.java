/*
 * Base for the sensor wrappers. It keeps an ordered listener list that ignores duplicates, which
 * subclasses iterate to fan out events, and leaves start and stop to them.
 */
package com.zalnero.android.framework.sensor;

import java.util.ArrayList;

/**
 * Sensor管理类，可用于需要开启和关闭检测的使用
 */
public abstract class SensorManager {
	
	protected ArrayList<SensorListener> listeners = new ArrayList<SensorListener>();
	
	public void registerListener(SensorListener listener){
		if(listeners.contains(listener))
			return;
		listeners.add(listener);
	}
	
	public void unregisterListener(SensorListener listener){
		listeners.remove(listener);
	}
	
	
	public abstract void start(); 
	public abstract void stop(); 

}
