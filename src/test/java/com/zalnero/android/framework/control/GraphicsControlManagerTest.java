/*
 * Tests how controls added through MapViewHelper receive events and layers. Only visible, enabled
 * controls get events, and a down and up become a tap only if they are quick and close enough.
 * Hover enter, hover tap and hover exit are delivered too. A control without its own layer gets
 * the base graphics layer, a shared own layer is added to the map only once, and it is removed
 * once no control uses it.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.TestMaps.hover;
import static com.zalnero.android.framework.control.TestMaps.hoverTap;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static com.zalnero.android.framework.control.TestMaps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphicsControlManagerTest {

	/**
	 * Logs the name of every callback it gets; seen.add returns true, so every event counts as
	 * handled. onHoverMove is not overridden, so hover moves are never logged.
	 */
	static class Recorder extends GraphicsControl {
		final List<String> seen = new ArrayList<String>();

		public boolean onSinglePointerDown(MotionEvent e) {
			return seen.add("down");
		}

		public boolean onSinglePointerMove(MotionEvent e) {
			return seen.add("move");
		}

		public boolean onSinglePointerUp(MotionEvent e) {
			return seen.add("up");
		}

		public boolean onSingleTap(MotionEvent e) {
			return seen.add("tap");
		}

		protected boolean onHoverEnter(MotionEvent e) {
			return seen.add("enter");
		}

		protected boolean onHoverExit(MotionEvent e) {
			return seen.add("exit");
		}

		protected boolean onHoverSigleTap(MotionEvent e) {
			return seen.add("hover tap");
		}
	}

	@Test
	public void routesTapsDragsAndHoverTapsToVisibleEnabledControls() {
		MapView map = TestMaps.newMap();
		MapViewHelper helper = new MapViewHelper(map);
		Recorder a = new Recorder();
		Recorder hidden = new Recorder();
		Recorder disabled = new Recorder();
		helper.addControl(a);
		helper.addControl(hidden);
		helper.addControl(disabled);
		hidden.setVisible(false);
		disabled.setEnabled(false);

		// A quick tap yields down, then up, then tap.
		tap(map, 10, 10);
		touch(map, 0, 0, MotionEvent.ACTION_DOWN, 10, 10);
		// Down and up are 500 ms apart, so only down and up are logged.
		touch(map, 0, 500, MotionEvent.ACTION_UP, 10, 10); // too slow for a tap
		touch(map, 600, 600, MotionEvent.ACTION_DOWN, 10, 10);
		// The 50 px move is logged, and it also keeps the gesture from being a tap.
		touch(map, 600, 610, MotionEvent.ACTION_MOVE, 60, 10);
		touch(map, 600, 620, MotionEvent.ACTION_UP, 60, 10); // too far for a tap
		assertEquals(Arrays.asList("down", "up", "tap", "down", "up", "down", "move", "up"), a.seen);

		a.seen.clear();
		hover(map, MotionEvent.ACTION_HOVER_ENTER, 10, 10, false);
		hoverTap(map, 10, 10);
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 10, 10, false); // no press: no tap
		hover(map, MotionEvent.ACTION_HOVER_EXIT, 10, 10, false);
		// The hover move is absent because Recorder does not log onHoverMove.
		assertEquals(Arrays.asList("enter", "hover tap", "exit"), a.seen);
		assertEquals(Collections.emptyList(), hidden.seen);
		assertEquals(Collections.emptyList(), disabled.seen);
	}

	@Test
	public void controlsGetTheBaseLayerOrAddTheirOwnOnce() {
		MapView map = TestMaps.newMap();
		MapViewHelper helper = new MapViewHelper(map);
		Recorder onBase = new Recorder();
		helper.addControl(onBase);
		// A control added with no layer of its own is given the base graphics layer.
		assertSame(map.getBaseGraphicsLayer(), onBase.getGraphicsLayer());

		GraphicsLayer own = new GraphicsLayer();
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		first.setGraphicsLayer(own);
		second.setGraphicsLayer(own);
		helper.addControl(first);
		helper.addControl(second);
		// The shared layer appears once, and the base graphics layer is not among getLayers.
		assertEquals(Arrays.asList(own), map.getLayers());

		helper.removeControl(first);
		// Removing a control both disables and hides it; the shared layer stays while the second
		// control still uses it.
		assertFalse(first.isEnabled() || first.isVisible());
		assertEquals(Arrays.asList(own), map.getLayers());
		helper.removeControl(second);
		helper.removeControl(onBase);
		// Once every control is gone, the map has no layers left.
		assertEquals(Collections.emptyList(), map.getLayers());
		tap(map, 10, 10);
		// The removed control no longer receives taps.
		assertEquals(Collections.emptyList(), first.seen);
	}
}
