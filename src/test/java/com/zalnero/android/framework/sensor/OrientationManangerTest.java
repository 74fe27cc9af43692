/*
 * Checks OrientationMananger, which listens to the orientation sensor and hands its listeners an
 * azimuth measured counter-clockwise and corrected for the display's rotation, only between start
 * and stop. Robolectric's shadow SensorManager gets a TYPE_ORIENTATION sensor in
 * activityWithCompass, and turnTo sends an event with the given azimuth to every registered
 * listener. Both helpers are shared with OrientationTest. Worked through the expected list: 30
 * gives 360 - 30 = 330; with the display at 90 degrees, 30 gives 330 - 90 = 240 and 300 gives 60 -
 * 90 = -30, so the result is not wrapped into 0 to 360.
 */
package com.zalnero.android.framework.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationManangerTest {

	/** Sends an orientation event with this azimuth to the system's sensor listeners. */
	public static void turnTo(Activity activity, float azimuth) {
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Pitch and roll are 0 and the timestamp is fixed at 1; only the azimuth varies between
		// events.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] { azimuth, 0, 0 }).setTimestamp(1).build());
	}

	public static Activity activityWithCompass() {
		// The activity is fully set up so that its window manager and default display exist for
		// the rotation change.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((android.hardware.SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return activity;
	}

	@Test
	public void handsOnTheAzimuthCounterClockwiseAndCorrectedForRotation() {
		Activity activity = activityWithCompass();
		OrientationMananger manager = new OrientationMananger(activity, 100);
		final List<Float> heard = new ArrayList<Float>();
		manager.registerListener(new OrientationListener() {
			public void onSensorChanged(SensorEvent event) {
				heard.add(event.values[0]);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		});
		turnTo(activity, 10); // not started: nothing
		manager.start();
		turnTo(activity, 30);
		// Rotating the display changes later results, without restarting the manager.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		turnTo(activity, 30);
		turnTo(activity, 300);
		manager.stop();
		turnTo(activity, 50);
		assertEquals(Arrays.asList(330f, 240f, -30f), heard);
	}
}
