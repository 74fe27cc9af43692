/*
 * Checks the Compass and ScaleBar widgets linked to a MapView, in native graphics mode so drawing
 * into a bitmap is real. The compass is drawn at a 90-degree map rotation and must leave the spot
 * where an unturned needle would be empty, and a click must turn the map back to north. shown sets
 * a resolution, idles the main looper 100 ms for the bar to update, and returns the label text and
 * the width of the bar's second child. The labels use 米 for metres and 公里 for kilometres.
 */
package com.zalnero.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	final MapView map = new MapView(RuntimeEnvironment.getApplication());

	@Test
	public void compassTurnsWithTheMapAndAClickTurnsTheMapNorth() {
		Compass compass = new Compass(RuntimeEnvironment.getApplication(), null);
		ColorDrawable needle = new ColorDrawable(Color.RED);
		// A 20 x 4 red bar at the origin; unturned it would cover pixel (10, 1).
		needle.setBounds(0, 0, 20, 4);
		compass.setImageDrawable(needle);
		compass.setMapView(map);
		map.setRotationAngle(90, false);
		Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		compass.draw(new Canvas(drawn));
		// a 20 x 4 bar turned a quarter about (0, 0) stands upright left of the origin
		assertEquals(Color.TRANSPARENT, drawn.getPixel(10, 1));
		compass.performClick();
		assertEquals(0f, map.getRotationAngle(), 0);
	}

	String shown(ScaleBar bar, double resolution) {
		map.setResolution(resolution);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((TextView) bar.getChildAt(0)).getText() + " " + bar.getChildAt(1).getLayoutParams().width;
	}

	@Test
	public void scaleBarShowsTheNearestRoundDistanceAndFollowsTheMap() {
		ScaleBar bar = new ScaleBar(RuntimeEnvironment.getApplication(), null);
		bar.setMapView(map);
		// 160 dpi: at 1 m a pixel the scale is 1:6299, nearest 1:5000, 50 m and 50 px
		assertEquals("50米 50", shown(bar, 1));
		// 1.2 m a pixel is 1:7559; 1:10000 is nearer, and 100 m at 1.2 m a pixel is 83 pixels.
		assertEquals("100米 83", shown(bar, 1.2)); // 1:7559 is nearer 1:10000 than 1:5000
		assertEquals("10米 100", shown(bar, 0.1)); // under 1:1000
		// 60000 m a pixel is about 1:378,000,000, nearest 1:500,000,000, and 5000 km over 60000 m
		// a pixel is 83 pixels.
		assertEquals("5000公里 83", shown(bar, 60000)); // 1:500,000,000, past int range in 10 mm units
		// 50 m a pixel is about 1:315,000; 2 km over 50 m a pixel is 40 pixels.
		assertEquals("2公里 40", shown(bar, 50));
		bar.setMapView(null);
		// Once unlinked, the bar is expected to ignore map changes and keep its last label and
		// width.
		assertEquals("2公里 40", shown(bar, 1));
	}
}
