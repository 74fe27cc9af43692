/*
 * Shows the device position on a map as a blinking arrow symbol, with an optional compass symbol,
 * and can keep the map centred on the fix and turned to the heading. The location and sensor
 * callbacks only store the latest fix, in map coordinates, and the latest azimuth. A timer thread
 * started by setMapView reads these every 500 ms, adds, moves or removes the graphics, and decides
 * which map change is due. That thread never calls setStatus, setCenter or setRotationAngle
 * itself; it posts codes 0 to 3 to mHandler, which runs them on the thread that created the
 * control. setStatus needs a fix before it does anything, and ORIENTATION needs the third
 * (compass) bitmap.
 */
package com.zalnero.android.framework.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.SpatialReference;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.Alignment;
import com.zalnero.android.core.symbol.PictureMarkerSymbol;
import com.zalnero.android.framework.sensor.LocationListener;
import com.zalnero.android.framework.sensor.OrientationListener;
import com.zalnero.android.map.MapView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 位置指示控件.<br/>
 * 仅用于地图定位.
 * 
 */
public class Orientation extends GraphicsControl implements
		LocationListener, OrientationListener
{
	/**
	 * Ids of the arrow and compass graphics in the graphics layer; -1 means that graphic is not
	 * shown at the moment.
	 */
	private int mArrowId = -1;
	private int mCompassId = -1;
	/**
	 * bLight tells which arrow symbol is shown, true for lightArrow. initResource clears directed
	 * when fewer than three bitmaps are given, and setStatus then refuses ORIENTATION.
	 */
	private boolean bLight = false;
	private boolean directed = true;

	private StatusType mStatus = StatusType.NORMAL;
	
	private PictureMarkerSymbol arrow;
	private PictureMarkerSymbol lightArrow;
	private PictureMarkerSymbol compass;

	/**
	 * Latest fix in the map's spatial reference, written by onLocationChanged and read by both the
	 * timer thread and setStatus; null until the first fix. mAngle is the latest azimuth in
	 * degrees.
	 */
	private Point mLocation = null;
	private float mAngle = 0.0f;

	private Timer mTimer = null;

	/**
	 * Counts ticks spent following the fix in LOCATION or ORIENTATION since the map was last centred
	 * on it. It is reset to 0 in NORMAL and on each centred tick.
	 */
	private int clock = 0;
	/**
	 * Last fix the timer thread handled while it lay inside the visible extent. getLocation
	 * returns it, message 2 centres on it, and comparing it with the new fix tells the timer
	 * whether the fix moved.
	 */
	private Point mPosition = null;

	/**
	 * Keeps the timer loop going; only finalize clears it.
	 */
	private boolean run;

	/**
	 * Ticks since the arrow symbol last switched. At 3 the symbol swaps between arrow and
	 * lightArrow, so each look lasts about 1.5 s.
	 */
	private int flag = 0; 

	/**
	 * Held only until a map view arrives.
	 */
	private Bitmap[] mBitmaps;
	private OnControlStatusChangedListener statusChangedListener;
	
	/**
	 * 构造一个指示控件的实例.
	 * 
	 * @param bitmaps 控件的图片，必须按箭头、高亮箭头、罗盘顺序传入。对于方向传感器不可用的情况，只需传入箭头和高亮箭头图片
	 */
	public Orientation(Bitmap[] bitmaps)
	{
		this.mBitmaps = bitmaps;
	}
	
	@Override
	public void setMapView(MapView mapView)
	{
		super.setMapView(mapView);

		// Clearing mBitmaps after the first set-up means a later setMapView call builds no new
		// symbols and starts no second timer thread.
		if(mapView != null && mBitmaps != null)
		{
			initResource(mapView.getContext(), mBitmaps);
			mBitmaps = null;
		}
	}
	
	private void initResource(Context context, Bitmap[] bitmaps)
	{
		// Three or more bitmaps give arrow, highlight and compass, and allow ORIENTATION; bitmaps
		// past the third are ignored. Two give no compass. A null or empty array builds no
		// symbols.
		int nCount = bitmaps == null ? 0 : bitmaps.length;
		if(nCount >= 3)
		{
			this.arrow = new PictureMarkerSymbol(bitmaps[0], Alignment.CENTER);
			this.lightArrow = new PictureMarkerSymbol(bitmaps[1], Alignment.CENTER);
			this.compass = new PictureMarkerSymbol(bitmaps[2], Alignment.CENTER);
			directed = true;
		}
		else if(nCount == 2)
		{
			this.arrow = new PictureMarkerSymbol(bitmaps[0], Alignment.CENTER);
			this.lightArrow = new PictureMarkerSymbol(bitmaps[1], Alignment.CENTER);
			directed = false;
		}
		else if(nCount == 1)
		{
			this.arrow = new PictureMarkerSymbol(bitmaps[0], Alignment.CENTER);
			// With no highlight bitmap the arrow blinks to itself.
			this.lightArrow = this.arrow;
			directed = false;
		}

		// The task starts 10 ms after set-up and then loops on its own 500 ms ticks instead of
		// being rescheduled.
		run = true;
		mTimer = new Timer("Location Timer" + this); 
		mTimer.schedule(uLocationTask, 10);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION)
		{
			return;
		}

		// values[0] of the orientation sensor is the azimuth in degrees; it is only stored here
		// and is applied on the timer's next tick.
		mAngle = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location == null)
		{
			return;
		}

		// Reads mapView, so setMapView must come first. In EPSG 4326, longitude and latitude are
		// used as x and y directly; any other reference gets them projected.
		if (mapView.getSpatialReference().equals(SpatialReference.create(4326)))
		{
			mLocation = new Point(location.getLongitude(), location.getLatitude());
		}
		else
		{
			mLocation = GeometryEngine.project(location.getLongitude(), location
					.getLatitude(), mapView.getSpatialReference());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	/**
	 * 返回当前控件的位置.
	 *  
	 * @return 返回当前控件的位置
	 */
	public Point getLocation()
	{
		return mPosition;
	}

	/**
	 * 返回当前控件的状态.
	 * 
	 * @return 当前控件的状态
	 */
	public StatusType getStatus()
	{
		return mStatus;
	}

	/**
	 * 设置当前控件的状态.
	 * 
	 * @param type 欲设置的状态
	 */
	public void setStatus(StatusType type)
	{
		// Calls made before the first fix are dropped, and so is ORIENTATION without a compass
		// bitmap; both leave mStatus unchanged and the listener is not told.
		if(this.mLocation == null)
		{
			return;
		}

		StatusType oldStatus = mStatus;

		if(type == Orientation.StatusType.ORIENTATION
				&& !directed)
		{
			return;
		}

		mStatus = type;

		switch (mStatus)
		{
		case NORMAL:
			if(oldStatus == StatusType.ORIENTATION)
			{
				// Leaving ORIENTATION turns the map back to north unless its rotation is already a
				// multiple of 360; for example, 720 % 360 gives 0 and nothing changes. compass
				// cannot be null here, because ORIENTATION is only reachable with three bitmaps.
				if(Math.abs(this.mapView.getRotationAngle() % 360.0f - 0.0f) > 1e-6)
				{
					this.mapView.setRotationAngle(0.0f, true);
					
					arrow.setAngle(-mAngle);
					lightArrow.setAngle(-mAngle);
					compass.setAngle(0.0f);
				}
			}
			break;
		case LOCATION:
			// LOCATION has no break. After undoing any rotation it falls into the ORIENTATION
			// case, and both centre the map on a snapshot of the fix when the centre is more than
			// 1e-6 off in x or y.
			if(oldStatus == StatusType.ORIENTATION)
			{
				if(Math.abs(this.mapView.getRotationAngle() % 360.0f - 0.0f) > 1e-6)
				{
					this.mapView.setRotationAngle(0.0f, true);
					
					arrow.setAngle(-mAngle);
					lightArrow.setAngle(-mAngle);
					compass.setAngle(0.0f);
				}
			}
		case ORIENTATION:
			Point location = new Point(mLocation.getX(), mLocation.getY());
			
			Point center = mapView.getCenter();
			boolean bdiff = Math.abs(center.getX() - location.getX()) > 1e-6
					|| Math.abs(center.getY() - location.getY()) > 1e-6; 
			if (bdiff)
			{
				mapView.setCenter(location, true);
			}
			break;
		}
		
		// The listener is told on every accepted call, even when the status did not change, and
		// the second argument is always STATUS.LOCATION.
		if(this.statusChangedListener != null)
		{
			statusChangedListener.onStatusChanged(mStatus, OnControlStatusChangedListener.STATUS.LOCATION);
		}
	}

	/**
	 * Runs on the Timer thread at background priority. Each pass sleeps out the rest of 500 ms;
	 * with no fix it only waits.
	 */
	private TimerTask uLocationTask =  new TimerTask()
	{
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (run)
			{
				long t1 = System.currentTimeMillis();

				if (mLocation == null)
				{
					long elapsed = System.currentTimeMillis() - t1;
					try
					{
						// Sleeps out the rest of a 500 ms tick. For example, 120 ms of work gives
						// a 380 ms sleep. The elapsed >= 0 check skips sleeping if the clock stepped
						// backwards.
						if (elapsed < 500 && elapsed >= 0)
						{
							Thread.sleep(500 - elapsed);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					continue;
				}

				Point point = new Point(mLocation.getX(), mLocation.getY());

				Envelope envelope = new Envelope();
				
				mapView.getExtent().queryEnvelope(envelope);
				
				// Fix outside the visible envelope. While following, the first two such ticks keep
				// the graphics, for example while a recentring animation runs. On the third tick
				// (clock 3), message 0 drops to NORMAL and the graphics are removed. In NORMAL
				// they are removed at once.
				if (!envelope.contains(point))
				{
					boolean isAnimate = false;
					if(mStatus == StatusType.LOCATION
							|| mStatus == StatusType.ORIENTATION)
					{
						clock += 1;
						if(clock > 2)
						{
							mHandler.sendEmptyMessage(0);
						}
						else
						{
							isAnimate = true;
						}
					}

					if (!isAnimate)
					{
						if (mArrowId != -1)
						{
							graphicsLayer.removeGraphic(mArrowId);
							mArrowId = -1;
						}

						if (mCompassId != -1)
						{
							graphicsLayer.removeGraphic(mCompassId);
							mCompassId = -1;
						}
					}

					long elapsed = System.currentTimeMillis() - t1;
					try
					{
						if (elapsed < 500 && elapsed >= 0)
						{
							Thread.sleep(500 - elapsed);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					continue;
				}
				
				// A fresh arrow graphic restarts the blink cycle on the plain arrow. An existing
				// one is moved only when the fix changed.
				if (mArrowId == -1)
				{
					mArrowId = graphicsLayer.addGraphic(new Graphic(point, arrow));
					flag = 0;
					bLight = false;
				}
				else if (!mPosition.equals(point))
				{
					graphicsLayer.updateGraphic(mArrowId, point);
				}

				// toggle between normal and highlighted arrow every third tick
				flag += 1;
				if(bLight && flag == 3)
				{
					graphicsLayer.updateGraphic(mArrowId, arrow);
					bLight = false;
					flag = 0;
				}
				else if(!bLight && flag == 3)
				{
					graphicsLayer.updateGraphic(mArrowId, lightArrow);
					bLight = true;
					flag = 0;
				}
				
				Point center = mapView.getCenter();
				boolean bdiff = Math.abs(center.getX() - point.getX()) > 1e-6
						|| Math.abs(center.getY() - point.getY()) > 1e-6;				
				switch (mStatus)
				{				
				// In NORMAL the compass is hidden and clock is reset. If the map is already
				// centred on the fix, for example because the user panned onto it, message 1
				// switches to LOCATION.
				case NORMAL:
					if (mCompassId != -1)
					{
						graphicsLayer.removeGraphic(mCompassId);
						mCompassId = -1;
					}
					if (clock > 0)
					{
						clock = 0;
					}
					
					arrow.setAngle(-mAngle);
					lightArrow.setAngle(-mAngle);
					if (!bdiff)
					{
						mHandler.sendEmptyMessage(1);
					}
					break;
				case LOCATION:
					clock += 1;
					
					if (mCompassId != -1)
					{
						graphicsLayer.removeGraphic(mCompassId);
						mCompassId = -1;
					}
					
					arrow.setAngle(-mAngle);
					lightArrow.setAngle(-mAngle);
					// Off centre: a moved fix makes message 2 recentre on it. An unmoved fix means
					// the map was moved away, and once clock passes 2 since the last centred tick,
					// that is on the third off-centre tick, message 0 drops back to NORMAL.
					if (bdiff)
					{
						if(!point.equals(mPosition))
						{
							mPosition = point;
							mHandler.sendEmptyMessage(2);
						}
						else
						{
							if(clock > 2)
							{
								mHandler.sendEmptyMessage(0);
							}
						}
					}
					else
					{
						clock = 0;
					}
					break;
				// Works like LOCATION but also shows the compass at the fix. On each centred tick,
				// message 3 turns the map to the azimuth, so the map follows the heading every 500
				// ms.
				case ORIENTATION:
					clock += 1;
					
					if (mCompassId == -1)
					{
						mCompassId = graphicsLayer.addGraphic(new Graphic(point, compass));
					}
					else
					{
						graphicsLayer.updateGraphic(mCompassId, point);
					}
					
					if (bdiff)
					{
						if(!point.equals(mPosition))
						{
							mPosition = point;
							mHandler.sendEmptyMessage(2);
						}
						else
						{
							if(clock > 2)
							{
								mHandler.sendEmptyMessage(0);
							}
						}
					}
					else
					{
						clock = 0;
						mHandler.sendEmptyMessage(3);
					}					
					break;
				}

				// Recorded after the switch so that the next tick can tell whether the fix moved.
				mPosition = point;
				long elapsed = System.currentTimeMillis() - t1;
				try
				{
					if (elapsed < 500 && elapsed >= 0)
					{
						Thread.sleep(500 - elapsed);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the control. Codes: 0 sets NORMAL, 1 sets LOCATION, 2 centres on mPosition, 3 turns
	 * the map to the azimuth.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				setStatus(StatusType.NORMAL);
				break;
			case 1:
				setStatus(StatusType.LOCATION);
				break;
			case 2:
				mapView.setCenter(mPosition, true);
				break;
			case 3:
				mapView.setRotationAngle(mAngle, true);
				
				// The arrows take the negated rotation that the map reports after the call, and
				// the compass is set to 0.
				arrow.setAngle(-mapView.getRotationAngle());
				lightArrow.setAngle(-mapView.getRotationAngle());
				compass.setAngle(0.0f);
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected void finalize() throws Throwable
	{
		// Stops the timer loop at its next check, removes both graphics and leaves the status at
		// NORMAL.
		run = false;

		if (mArrowId != -1)
		{
			graphicsLayer.removeGraphic(mArrowId);
			mArrowId = -1;
		}

		if (mCompassId != -1)
		{
			graphicsLayer.removeGraphic(mCompassId);
			mCompassId = -1;
		}

		mStatus = StatusType.NORMAL;

		Log.e("LocationLayerFinalize", "recycle");

		super.finalize();
	}

	/**
	 * 作为Control必须重写的方法.
	 */
	@Override
	public boolean onSinglePointerDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * 作为Control必须重写的方法.
	 */
	@Override
	public boolean onSinglePointerMove(MotionEvent e)
	{
		return false;
	}

	/**
	 * 作为Control必须重写的方法.
	 */
	@Override
	public boolean onSinglePointerUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * 作为Control必须重写的方法.
	 */
	@Override
	public boolean onSingleTap(MotionEvent e)
	{
		return false;
	}
	
	/**
	 * 设置控件状态变化事件监听器.
	 * 
	 * @param listener 欲设置的事件监听器
	 */
	public void setOnStatusChangedListener(OnControlStatusChangedListener listener)
	{
		// Holds a single listener, so a new call replaces the previous one; null stops
		// notifications.
		this.statusChangedListener = listener;
	}
	
	/**
	 * 指示控件的状态类型.
	 */
	public enum StatusType
	{
		/**
		 * 普通状态.
		 */
		NORMAL,
		/**
		 * 定位状态.
		 */
		LOCATION,
		/**
		 * 方向状态.
		 */
		ORIENTATION;
	}
}
