/*
 * Image view that draws its drawable rotated by the linked map's rotation angle and schedules a
 * redraw every 80 ms. Clicking it resets the map rotation to zero.
 */
package com.zalnero.android.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalnero.android.map.MapView;

/**
 * 作为和地图结合用的指南针，支持自定义样式
 * 固定位置的指南针
 */
public class Compass extends ImageView {

	float m_angle = 0;
	Context m_Context;
	private MapView mMapView;
	
	public Compass(Context context, AttributeSet attrs) {
		super(context,attrs);
		m_Context = context;
	    setOnClickListener(defaultClick);
	}

	public void setMapView(MapView mapView){
		mMapView = mapView;
	}
	
	
	private OnClickListener defaultClick = new OnClickListener() {
		public void onClick(View v) {
			if(mMapView!=null)
				mMapView.setRotationAngle(0, true);
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
	    if (mMapView != null) {
	      // With no map linked, the last angle is kept; it starts at 0.
	      m_angle = mMapView.getRotationAngle();
	    }
	    Drawable drawable = getDrawable();
	    if (drawable == null) {
	      super.onDraw(canvas);
	      return;
	    } 
	    int w = drawable.getIntrinsicWidth();
	    int h = drawable.getIntrinsicHeight();
	    canvas.save();
	    // Pivots on the drawable's intrinsic center, which is the view's center only when the view
	    // is sized to the image.
	    canvas.rotate(m_angle, w/2.0f, h/2.0f);
	    drawable.draw(canvas);
	    canvas.restore();
	    // Schedules the next redraw, so polling goes on while the view keeps drawing, even if the
	    // angle has not changed.
	    postInvalidateDelayed(80);
	  }
}
