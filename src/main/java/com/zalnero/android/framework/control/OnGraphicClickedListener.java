/*
 * Single callback that hands a clicked graphic to the listener and returns a boolean.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.map.Graphic;

/**
 * 
 * 功能：（图形选择后）图形点击监听（获取需要点击事件时，会执行此函数，参数对象是点击后获取的图形）。
 * 
 */
public interface OnGraphicClickedListener {

	public boolean onClick(Graphic graphic);
}
