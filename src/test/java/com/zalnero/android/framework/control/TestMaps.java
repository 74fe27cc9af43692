package com.zalnero.android.framework.control;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.map.MapView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A laid-out 400 x 400 MapView at resolution 1 centred on (0, 0), so screen (x, y) is map
 * (x - 200, 200 - y), and events dispatched to it as a finger or a stylus would.
 */
public class TestMaps {
	/**
	 * One clock shared by all gestures, so no event goes back in time.
	 */
	private static long time = 10000;

	public static MapView newMap() {
		MapView map = new MapView(RuntimeEnvironment.getApplication());
		map.layout(0, 0, 400, 400);
		return map;
	}

	/** The graphics on the map's base layer within tolerance pixels of a screen point. */
	public static List<Graphic> drawn(MapView map, double x, double y, int tolerance) {
		int[] ids = map.getBaseGraphicsLayer().getGraphicIds((float) x, (float) y, tolerance);
		List<Graphic> graphics = new ArrayList<Graphic>();
		for (int id : ids) {
			graphics.add(map.getBaseGraphicsLayer().getGraphic(id));
		}
		return graphics;
	}

	public static void tap(MapView map, float x, float y) {
		// Each gesture starts 1 s after the last, and a tap is held for 20 ms.
		long down = time += 1000;
		touch(map, down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(map, down, down + 20, MotionEvent.ACTION_UP, x, y);
	}

	/** Press, move in steps to the end, and release, taking longer than a tap. */
	public static void drag(MapView map, float x0, float y0, float x1, float y1) {
		long down = time += 1000;
		touch(map, down, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++) {
			// Four moves 50 ms apart, up to 300 ms in all. A drag from x 0 to 100 moves through
			// 25, 50, 75 and 100.
			touch(map, down, down + 50 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(map, down, down + 300, MotionEvent.ACTION_UP, x1, y1);
	}

	public static long touch(MapView map, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		map.dispatchTouchEvent(e);
		// The event is dispatched synchronously, so it can go back to the pool straight away and
		// must not be used after this.
		e.recycle();
		return at;
	}

	/** A stylus hover event, with the secondary button held or not. */
	public static void hover(MapView map, int action, float x, float y, boolean secondary) {
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		props.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = y;
		long at = time += 50;
		// One pointer with precision 1 in x and y, from a stylus source.
		MotionEvent e = MotionEvent.obtain(at, at, action, 1, new MotionEvent.PointerProperties[] { props },
				new MotionEvent.PointerCoords[] { coords }, 0, secondary ? MotionEvent.BUTTON_SECONDARY : 0,
				1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
		map.dispatchGenericMotionEvent(e);
		e.recycle();
	}

	/** A secondary-button click while hovering at a point. */
	public static void hoverTap(MapView map, float x, float y) {
		// The secondary button changes from held to released between two hovers at one point,
		// which is the click.
		hover(map, MotionEvent.ACTION_HOVER_MOVE, x, y, true);
		hover(map, MotionEvent.ACTION_HOVER_MOVE, x, y, false);
	}
}
