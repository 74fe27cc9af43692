/*
 * Scale bar for a map: a text label above a black bar whose width shows a rounded ground distance.
 * Once a map is set, a handler message checks the map resolution every 100 ms and recomputes label
 * and width only when it changes. Detaching stops this polling and reattaching restarts it.
 */
package com.zalnero.android.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnero.android.core.map.CoreUtils;
import com.zalnero.android.map.MapView;

public class ScaleBar extends LinearLayout{
	
	private TextView mTextView;
	private View mView;
	/**
	 * -1 makes the first poll always update.
	 */
	private double mRes = -1;
	private LinearLayout.LayoutParams mViewParam;
	private final int MSG_WHAT = 0xffe4; //比例尺适用
	
	private MapView mMapView;
	
	private boolean isStart = false; //更新比例尺消息
	
	public ScaleBar(Context context,AttributeSet attr) {
		super(context,attr);
		if(attr == null){ //java码被创建时默认为垂直
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		mTextView = new TextView(context);
		mTextView.setText("ScaleBar");
		mTextView.setSingleLine(true);
		mView = new View(context);
		mView.setBackgroundColor(Color.BLACK);
		this.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mViewParam = new LinearLayout.LayoutParams(20,3);
		this.addView(mView,mViewParam);
	}
	
	public void setMapView(MapView mapView){
		mMapView = mapView;
		// A message is scheduled only when polling is not already running, so repeated calls do
		// not start parallel loops; passing null ends the loop at its next tick.
		if(mMapView!=null && !isStart)
			mHandler.sendEmptyMessage(MSG_WHAT);
		isStart = mMapView!=null;
		
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == MSG_WHAT){
				if(mMapView!=null && mMapView.getResolution()!=mRes){
					update();
					mRes = mMapView.getResolution();
				}
				if(isStart)
					mHandler.sendEmptyMessageDelayed(MSG_WHAT, 100);
			}
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		isStart = false;
		mHandler.removeMessages(MSG_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Polling that a detach stopped starts again for the map already set.
		setMapView(mMapView);
	}
	
	
	private void update(){
		//比例尺用map单位
		double scale = mMapView.getScale();
		int t = getMeters(scale);
		// The label divides t by 100 to get metres, so t is in centimetres and c is that length in
		// millimetres on screen. Example: scale 5000 gives t 5000 and c = 10 mm.
		double c = t*10.0/scale;
		int pixels = CoreUtils.mmToPixel(c, 0);
			String text = "";
			// Example: 5000 becomes 50 and shows as 50 m. Values above 1000 use integer division
			// into whole kilometres, so 2000 gives 2.
			t = t/100;
			if(t>1000){
				text = t/1000+"公里";
			}else{
				text = t+"米";		
			}
			mTextView.setText(text);
			mViewParam.width = pixels;		
	}
	

	/**
	 * 取最接近的整刻度
	 * ：1:10/1:20/1:50/1:100左右...
	 * @param scale
	 * @return
	 */
	private int getMeters(double scale){
		// Example: scale 3700 gives 37, which lies between 20 and 50. Since 37-20=17 exceeds
		// 50-37=13, it returns 5000; ties go to the lower step.
		scale= scale/100;
		if(scale<10) return 1000;
		int t1=10,t2=20,t3=50,t4=100;
		while(true){
			if(scale>=t1 && scale<t4){
				int tem1,tem2;
				if(scale<t2){
					tem1 = t1;
					tem2 = t2;
				}else if(scale<t3){
					tem1 = t2;
					tem2 = t3;
				}else{
					tem1 = t3;
					tem2 = t4;
				}
				if((scale-tem1)>(tem2-scale)){
					return tem2*100;
				}else{
					return tem1*100;
				}

			}
			t1*=10;
			t2*=10;
			t3*=10;
			t4*=10;
			
		}
	}

	

}
