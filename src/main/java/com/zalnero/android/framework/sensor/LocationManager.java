/*
 * Wraps the platform location service. start registers one adaptor for the network provider and
 * one for the GPS provider, each only if that provider is enabled. Each adaptor passes incoming
 * fixes through isBestProvider and forwards accepted ones to the registered listeners that
 * implement LocationListener. The activation flags, listener fields and lastFixedLocation are
 * shared between start, stop, bestProvider and the adaptors. start must run before fixes can
 * arrive, and stop clears the flags so a later start registers again. About a second after start,
 * a delayed handler message sends one null location to listeners, unless stop has run by then.
 */
package com.zalnero.android.framework.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationManager extends SensorManager{
	private Logger log = Logger.getLogger(LocationManager.class.getName());
	protected android.location.LocationManager mLocationManager;
	protected Context mContext;
	/**
	 * Last known fix of bestProvider(), sampled once at the end of start; if that lookup throws,
	 * the exception is swallowed and the previous value stays.
	 */
	protected Location firstLocation;
	protected LocationListenerAdaptor mGpsLocationListener;
	protected LocationListenerAdaptor mNetworkLocationListener;
	/**
	 * Both flags keep start from registering the same provider twice. isBestProvider also reads
	 * them to decide which providers compete.
	 */
	protected boolean gpsLocationActivated = false; //gps位置监听是否激活
	protected boolean networkLocationActivated = false; //网络监听激活
	/**
	 * Passed to requestLocationUpdates as the minimum time between updates, in milliseconds.
	 */
	private int mTime; //更新时间
	private int mDist; //更新距离
	/**
	 * Set by start and cleared by stop; the delayed handler checks it before sending its null
	 * location.
	 */
	private boolean isStart = false;
	
	/**
	 * Provider name of the most recently accepted fix.
	 */
	protected String lastLocation="";
	
	/**
	 * Static, so the last accepted fix is shared by all instances and can be read through
	 * getLastLoaction without an instance.
	 */
	protected static Location lastFixedLocation;
	

	
	/**
	 * Any failure is only logged, which leaves the fields unset.
	 */
	public LocationManager(Context context, int time, int dist) {
			try {
			mLocationManager = (android.location.LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);
			this.mContext = context;
			this.mTime = time;
			this.mDist = dist;
			} catch (Exception e) {
				log.log(Level.SEVERE, "", e);
			}
		}
	
	public Location getFirstLocation(){
		return firstLocation;
	}

	public static Location getLastLoaction(){
		return lastFixedLocation;
	}
	
	private void testSendGps(){
		if(isStart){
			excuteLocationChanged(null);
		}
	}
	

	@Override
	public synchronized void start() {
		// A no-argument Handler binds to the calling thread's looper, so start must be called on a
		// thread that has one, normally the main thread.
		Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				testSendGps();
				super.dispatchMessage(msg);
			}
		};
		// Fires once after 1000 ms. testSendGps then delivers null only if isStart is still true.
		handler.sendEmptyMessageDelayed(0, 1000);
		isStart = true;
		int time = mTime;
		int dist = mDist;

		try {
			
			// Network is tried first. A provider that is disabled at this moment is skipped until
			// start is called again.
			if (!networkLocationActivated
					&& mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				log.log(Level.FINE,"Request updates for network provider");
				networkLocationActivated = true;
				mNetworkLocationListener = new LocationListenerAdaptor();
				mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, time, dist,
						mNetworkLocationListener);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "", e);
		}

		try {
			if (!gpsLocationActivated && mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				log.log(Level.FINE,"Request updates for gps provider");
				gpsLocationActivated = true;
				mGpsLocationListener = new LocationListenerAdaptor();
				mLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, time, dist,
						mGpsLocationListener);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "", e);
		}
		
		try {
			// bestProvider is null when neither provider was activated; any exception from the
			// lookup is swallowed here.
			firstLocation =  mLocationManager.getLastKnownLocation(bestProvider()) ;
		} catch (Exception e) {
		}
		

		
	}
	
	@Override
	public synchronized void stop() {
		log.log(Level.FINE,"LocationHandler stop");
		// Clearing this makes a pending delayed message do nothing.
		isStart = false;
		try {
			// Each removal has its own try, so an IllegalArgumentException for GPS still lets the
			// network listener be removed.
			mLocationManager.removeUpdates(mGpsLocationListener);
			gpsLocationActivated = false;
			mGpsLocationListener = null;

		} catch (IllegalArgumentException e) {

		}

		try {
			mLocationManager.removeUpdates(mNetworkLocationListener);
			networkLocationActivated = false;
			mNetworkLocationListener = null;

		} catch (IllegalArgumentException e) {
		}

	}
	
	/**
	 * 判断Location为最佳位置
	 * @param myLocation
	 * @return
	 */
	private boolean isBestProvider(Location myLocation) {
		// A null fix is never accepted.
		if (myLocation == null)
			return false;

		boolean isBestProvider = false;

		// 最新位置的provider
		String myProvider = myLocation.getProvider();

		// Provider names are compared case-insensitively; a fix from any other provider matches
		// none of the cases below and is rejected.
		boolean gpsCall = myProvider.equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER);
		boolean networkCall = myProvider.equalsIgnoreCase(android.location.LocationManager.NETWORK_PROVIDER);

		// 已激活的gps定位是否有效
		float gpsAccuracy = Float.MAX_VALUE;
		// If GPS is inactive or has no known fix, accuracy stays Float.MAX_VALUE and time stays 0,
		// so a network fix wins case4 on both tests.
		long gpsTime = 0;
		if (gpsLocationActivated) {
			// The comparison uses the platform's last known fix per provider, not the fixes this
			// class accepted.
			Location lastGpsLocation = mLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			if (lastGpsLocation != null) {
				gpsAccuracy = lastGpsLocation.getAccuracy();
				gpsTime = lastGpsLocation.getTime();
			}
		}

		// 已激活的网络定位是否有效
		float networkAccuracy = Float.MAX_VALUE;
		if (networkLocationActivated) {
			Location lastNetworkLocation = mLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			if (lastNetworkLocation != null)
				networkAccuracy = lastNetworkLocation.getAccuracy();
		}

		// myLocation所报告的精度和时间
		float currentAccuracy = myLocation.getAccuracy();
		long currentTime = myLocation.getTime();

		// 当前的定位报告最佳了嘛？
		boolean case1 = (gpsCall && !networkLocationActivated); // gps返回的位置，而且不存在网络定位
		// Lower accuracy values mean a tighter radius. Example: a GPS fix at 8 against a network
		// fix at 40 passes.
		boolean case2 = (gpsCall && networkLocationActivated && (currentAccuracy < networkAccuracy)); // gps返回的位置，存在网络定位，而且比网络定位准
		boolean case3 = (networkCall && !gpsLocationActivated); // 网络定位返回的结果，而且不存在gps定位
		// Example: with the last GPS fix at time 100000 ms, a network fix at 131000 ms passes even
		// when less accurate, since 131000 > 130000.
		boolean case4 = (networkCall && gpsLocationActivated && (currentAccuracy < gpsAccuracy || currentTime > gpsTime + 30000)); // 网络定位返回的结果，且存在gps定位，且更准，或比gps定位结果的发布时间晚30秒以上的情况

		if (case1 || case2 || case3 || case4)
			isBestProvider = true;

		return isBestProvider;
	}
	
	
	/**
	 * 将系统的location事件转发给已注册的监听器
	 *
	 */
	private class LocationListenerAdaptor implements android.location.LocationListener {
		
		/**
		 * Listeners are called before lastLocation and lastFixedLocation change, so
		 * getLastLoaction inside the callback still returns the previous fix. A listener exception
		 * skips those updates and is only logged.
		 */
		public void onLocationChanged(Location loc) {
			try {
				if (isBestProvider(loc)){
					log.log(Level.FINE,"location changed");
					excuteLocationChanged(loc);	
					lastLocation = loc.getProvider();
					lastFixedLocation = loc;
				}
			} catch (Exception e) {
				log.log(Level.SEVERE, "", e);
			}
				
			
		}

		/**
		 * Enable and disable events are forwarded for either provider, without filtering.
		 */
		public void onProviderDisabled(String provider) {
			excuteProviderDisabled(provider);
		}

		public void onProviderEnabled(String provider) {
			excuteProviderEnabled(provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			try {
				// Forwarded only for the current bestProvider. When that is null, equals is false
				// and nothing is sent.
				if(provider.equals(bestProvider())){
					excuteStatusChanged(provider, status, extras);
				}	
			} catch (Exception e) {
				log.log(Level.SEVERE, "", e);
				
			}
			
		}

	};
	

	/**
	 * Returns network when it is active and its last known fix passes isBestProvider, otherwise
	 * GPS if GPS is active, otherwise null.
	 */
	protected String bestProvider() {

		String bestProvider = null;

		if (networkLocationActivated && isBestProvider(mLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER))) {
			bestProvider = android.location.LocationManager.NETWORK_PROVIDER;
		} else if (gpsLocationActivated)
			bestProvider = android.location.LocationManager.GPS_PROVIDER;

		return bestProvider;
	}
	
	/**
	 * Only entries implementing LocationListener are called. Listeners must not register or
	 * unregister from inside the callback, because the list is being iterated.
	 */
	private void excuteLocationChanged(Location loc){
		for (SensorListener element : listeners) {
			if (element instanceof LocationListener) {
				LocationListener lis = (LocationListener) element;
				lis.onLocationChanged(loc);	
			}
		}
	}
	
	/**
	 * Same type filter and iteration rule as excuteLocationChanged.
	 */
	private void excuteStatusChanged(String provider, int status, Bundle extras) {
		for (SensorListener element : listeners) {
			if (element instanceof LocationListener) {
				LocationListener lis = (LocationListener) element;
				lis.onStatusChanged(provider, status, extras);	
			}
		}
	}
	
	/**
	 * Same type filter as excuteLocationChanged.
	 */
	private void excuteProviderEnabled(String provider) {
		for (SensorListener element : listeners) {
			if (element instanceof LocationListener) {
				LocationListener lis = (LocationListener) element;
				lis.onProviderEnabled(provider);	
			}
		}
	}
	/**
	 * Same type filter as excuteLocationChanged.
	 */
	private void excuteProviderDisabled(String provider) {
		for (SensorListener element : listeners) {
			if (element instanceof LocationListener) {
				LocationListener lis = (LocationListener) element;
				lis.onProviderDisabled(provider);	
			}
		}
	}


}
