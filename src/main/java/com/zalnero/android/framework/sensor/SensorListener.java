package com.zalnero.android.framework.sensor;

/**
 * 监听器一个空接口, 为监听器的实现提供标准
 */
public interface SensorListener {

}
