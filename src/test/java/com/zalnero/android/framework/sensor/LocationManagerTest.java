/*
 * Checks the project's LocationManager, which listens to the GPS and network providers and passes
 * on to its LocationListeners only the fix it judges best, along with provider switches.
 * Robolectric's ShadowLocationManager enables providers and simulates fixes; send idles the main
 * looper after each fix so it is handled before the next one. Heard records each call as a string
 * for comparing whole sequences. The first test covers delivery until stop; the second goes
 * through four cases of choosing between GPS and network.
 */
package com.zalnero.android.framework.sensor;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

	/** Records "fix <provider> <accuracy>", "null", "enabled <p>", "disabled <p>". */
	static class Heard implements LocationListener {
		final List<String> calls = new ArrayList<String>();

		public void onLocationChanged(Location l) {
			// Accuracy is truncated to an int, so a fix of 10 m prints as "fix gps 10".
			calls.add(l == null ? "null" : "fix " + l.getProvider() + " " + (int) l.getAccuracy());
		}

		/**
		 * Status changes are not recorded, so no expected list contains them.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
			calls.add("enabled " + provider);
		}

		public void onProviderDisabled(String provider) {
			calls.add("disabled " + provider);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	ShadowLocationManager system;
	Heard heard = new Heard();

	@Before
	public void providers() {
		// Both permissions are granted before each test so the manager may request updates from
		// either provider.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		system = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(String provider, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(30);
		l.setLongitude(120);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	LocationManager start(boolean network, boolean gps) {
		// Providers are set before the manager is built and started; the expected lists hold no
		// "enabled" entries for them.
		system.setProviderEnabled(NETWORK_PROVIDER, network);
		system.setProviderEnabled(GPS_PROVIDER, gps);
		LocationManager manager = new LocationManager(app, 0, 0);
		manager.registerListener(heard);
		// Registered twice, yet every event appears once in the expected lists, so a duplicate
		// registration is expected to be ignored.
		manager.registerListener(heard);
		manager.start();
		return manager;
	}

	void send(Location... fixes) {
		for (Location l : fixes) {
			system.simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void handsOnBestFixesAndProviderChangesUntilStopped() {
		LocationManager manager = start(true, true);
		// The network fix is less accurate (50 against 10) and only 1 s newer, so only the GPS fix
		// is expected through.
		send(fix(GPS_PROVIDER, 10, 1000), fix(NETWORK_PROVIDER, 50, 2000));
		// Letting a second pass is expected to produce one "null" call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		system.setProviderEnabled(GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		manager.stop();
		// After stop even a 5 m fix must not reach the listener.
		send(fix(NETWORK_PROVIDER, 5, 3000));
		assertEquals(Arrays.asList("fix gps 10", "null", "disabled gps"), heard.calls);
	}

	@Test
	public void judgesWhichFixIsBest() {
		LocationManager manager = start(false, true); // case 1: GPS without network
		send(fix(GPS_PROVIDER, 80, 0));
		manager.stop();
		manager = start(true, false); // case 3: network without GPS
		send(fix(NETWORK_PROVIDER, 90, 0));
		manager.stop();
		start(true, true); // case 2: GPS only when more accurate than network
		// 95 m is dropped and 40 m passed.
		send(fix(GPS_PROVIDER, 95, 1000), fix(GPS_PROVIDER, 40, 1000));
		// case 4: network when more accurate than GPS, or over 30 s newer
		send(fix(NETWORK_PROVIDER, 45, 2000), fix(NETWORK_PROVIDER, 30, 2000), fix(NETWORK_PROVIDER, 99, 31001));
		// Network 45 at 2000 loses to GPS 40; network 30 wins on accuracy; network 99 at 31001
		// wins because 31001 - 1000 = 30001 ms is over 30 s newer than the last GPS fix.
		assertEquals(Arrays.asList("fix gps 80", "fix network 90", "fix gps 40", "fix network 30", "fix network 99"),
				heard.calls);
	}
}
