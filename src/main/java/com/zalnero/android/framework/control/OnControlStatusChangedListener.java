package com.zalnero.android.framework.control;

/**
 * 各控件的监听接口：当控件状态发生变化时，会触发该监听
 * 
 */
public interface OnControlStatusChangedListener {

	/**
	 * 状态信息
	 */
	public enum STATUS {
		/**
		 * This is currently the only status value that can be reported.
		 */
		LOCATION
	};

	/**
	 * 控件状态发生变化时触发该事件
	 * @param sender：信息对象
	 * @param sta：状态标记
	 */
	public void onStatusChanged(Object sender, STATUS sta);

}
