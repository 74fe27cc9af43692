/*
 * Drives an Orientation location indicator end to end under Robolectric: a shadow GPS provider and
 * a shadow orientation sensor feed the project's LocationManager and OrientationMananger, which
 * pass fixes and headings to two indicators on one map. The test steps the indicator through its
 * LOCATION, ORIENTATION and NORMAL statuses and checks the symbols drawn on the base graphics
 * layer, the map centre and rotation, and the status callbacks. The indicator redraws from its own
 * timer thread, so most checks go through waitFor, which alternates sleeping with draining the
 * main looper. drawn finds a drawn symbol by bitmap identity, and fix builds a GPS fix.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.sensor.OrientationManangerTest.turnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.PictureMarkerSymbol;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.framework.sensor.OrientationManangerTest;
import com.zalnero.android.framework.sensor.OrientationMananger;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
	final MapView map = TestMaps.newMap();
	/**
	 * Three distinct 8 x 8 bitmaps that drawn tells apart only by reference, so their pixels never
	 * matter; the indicator receives them in the order arrow, light, compass.
	 */
	final Bitmap arrow = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	final Bitmap light = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	final Bitmap compass = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

	/** Runs the main looper until the indicator's timer thread has brought about the condition. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms, about 10 s, then the final assert turns a timeout into a
		// test failure instead of a hang.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			// In Robolectric the main looper runs posted tasks only when the test idles it, so
			// without this the redraws posted by the timer thread would never happen.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The symbol drawn at a map point with this bitmap, or null. */
	PictureMarkerSymbol drawn(Point p, Bitmap bitmap) {
		Point s = map.toScreenPoint(p);
		// The map point is turned into screen pixels and the base layer is searched within 1 pixel
		// of it.
		for (Graphic g : TestMaps.drawn(map, s.getX(), s.getY(), 1)) {
			// The cast assumes every graphic found there has a PictureMarkerSymbol; any other
			// symbol type would throw ClassCastException. Bitmaps are compared with ==, not by
			// content.
			if (g != null && ((PictureMarkerSymbol) g.getSymbol()).getBitmap() == bitmap) {
				return (PictureMarkerSymbol) g.getSymbol();
			}
		}
		return null;
	}

	static Location fix(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(5);
		return l;
	}

	@Test
	public void showsLocationAndHeadingAndFollowsThemOnTheMap() throws Exception {
		Activity activity = OrientationManangerTest.activityWithCompass();
		// Fine-location permission is granted and only GPS is enabled, so every simulated fix
		// arrives through the GPS provider.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager system = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		system.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		system.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final Orientation indicator = new Orientation(new Bitmap[] { arrow, light, compass });
		// A copy of arrow keeps this indicator's arrow a different object, so drawn(at, arrow)
		// finds only the main indicator's; with just one bitmap it has no compass image.
		final Orientation noCompass = new Orientation(new Bitmap[] { arrow.copy(arrow.getConfig(), false) });
		MapViewHelper helper = new MapViewHelper(map);
		helper.addControl(indicator);
		helper.addControl(noCompass);
		final List<Object> statuses = new ArrayList<Object>();
		indicator.setOnStatusChangedListener(new OnControlStatusChangedListener() {
			public void onStatusChanged(Object sender, STATUS sta) {
				statuses.add(sender);
			}
		});
		com.zalnero.android.framework.sensor.LocationManager gps = new com.zalnero.android.framework.sensor.LocationManager(activity, 0, 0);
		OrientationMananger heading = new OrientationMananger(activity, 0);
		// noCompass hears only locations, never headings.
		gps.registerListener(indicator);
		gps.registerListener(noCompass);
		heading.registerListener(indicator);
		gps.start();
		heading.start();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a null location first
		indicator.setStatus(Orientation.StatusType.LOCATION); // no fix yet: nothing
		// Azimuth 30 reaches the indicator as 330, because OrientationMananger hands on 360 - 30
		// with the display unrotated.
		turnTo(activity, 30);
		system.simulateLocation(fix(0.001, 0.001));
		shadowOf(Looper.getMainLooper()).idle();
		// The point where the fix should appear, in the map's own spatial reference.
		final Point at = GeometryEngine.project(0.001, 0.001, map.getSpatialReference());
		waitFor(() -> drawn(at, arrow) != null && drawn(at, arrow).getAngle() == -330f); // turned by the heading
		waitFor(() -> drawn(at, light) != null); // blinks
		// Without a compass bitmap the indicator is expected to refuse ORIENTATION and remain
		// NORMAL; it is then put in LOCATION so it must later fall back on its own.
		noCompass.setStatus(Orientation.StatusType.ORIENTATION);
		assertEquals(Orientation.StatusType.NORMAL, noCompass.getStatus());
		noCompass.setStatus(Orientation.StatusType.LOCATION);

		indicator.setStatus(Orientation.StatusType.LOCATION);
		// LOCATION is expected to centre the map exactly on the fix.
		assertEquals(at, map.getCenter());
		indicator.setStatus(Orientation.StatusType.ORIENTATION);
		// ORIENTATION is expected to rotate the map to the 330 heading and to draw the compass
		// bitmap at the fix.
		waitFor(() -> map.getRotationAngle() == 330f && drawn(at, compass) != null);

		final long followed = System.currentTimeMillis() + 1600; // several ticks of following
		waitFor(() -> System.currentTimeMillis() > followed);
		system.simulateLocation(fix(10, 10)); // off screen
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(750);
		shadowOf(Looper.getMainLooper()).idle();
		// 750 ms after the fix left the screen the status must still be ORIENTATION; only
		// afterwards may it drop.
		assertEquals(Orientation.StatusType.ORIENTATION, indicator.getStatus()); // two ticks' grace first
		waitFor(() -> indicator.getStatus() == Orientation.StatusType.NORMAL);
		waitFor(() -> noCompass.getStatus() == Orientation.StatusType.NORMAL);
		// Dropping to NORMAL also returns the map to rotation 0.
		assertEquals(0f, map.getRotationAngle(), 0);
		// Only the old point is checked, so this shows that arrow and light no longer sit at the
		// first fix, not that they are gone from the map.
		waitFor(() -> drawn(at, arrow) == null && drawn(at, light) == null);
		// Only the main indicator has a listener, so noCompass's changes are not counted; exactly
		// one LOCATION, one ORIENTATION and one NORMAL are expected, in that order.
		assertEquals(Arrays.asList(Orientation.StatusType.LOCATION, Orientation.StatusType.ORIENTATION,
				Orientation.StatusType.NORMAL), statuses);
	}
}
