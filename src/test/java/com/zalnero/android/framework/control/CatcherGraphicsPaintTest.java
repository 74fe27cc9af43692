/*
 * Tests snapping in the drawing control. A vertex that is dragged by touch, or carried by a stylus
 * between hover taps, shows a snap marker on a nearby vertex of the map's layers and lands exactly
 * on it when dropped. Leaving hover ends a carry. With snapping off, the vertex lands on the raw
 * point. The second test checks that a stylus carry split by a hover exit is undone in two steps.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.p;
import static com.zalnero.android.framework.control.TestMaps.drag;
import static com.zalnero.android.framework.control.TestMaps.hover;
import static com.zalnero.android.framework.control.TestMaps.hoverTap;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static com.zalnero.android.framework.control.TestMaps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatcherGraphicsPaintTest {

	/** The snap marker's graphic at a map point, if any. */
	static Graphic marker(MapView map, ICatcherControl control, Point at) {
		// The map point is turned into a screen pixel, and the graphics drawn there are listed
		// with zero pixel tolerance.
		Point s = map.toScreenPoint(at);
		for (Graphic g : TestMaps.drawn(map, s.getX(), s.getY(), 0)) {
			// The symbol is compared by identity, so only the catcher's own marker counts and
			// ordinary graphics at that spot are ignored.
			if (g.getSymbol() == control.getCatcherSymbol()) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void snapsADraggedOrHoveredVertexOntoVerticesOfTheMapsLayers() {
		MapView map = TestMaps.newMap();
		GeoSqliteFeatureTable table = new GeoSqliteFeatureTable();
		table.addFeature(new Line(new Point[] { p(50, 50), p(150, 50) }), null);
		map.addLayer(new FeatureLayer(table));
		GraphicsLayer graphics = new GraphicsLayer();
		graphics.addGraphic(new Graphic(p(-150, -150), null));
		map.addLayer(graphics);
		CatcherGraphicsPaint paint = new CatcherGraphicsPaint();
		GeometryEvents heard = GeometryEvents.listen(map, paint);
		paint.setGeometryType(Geometry.Type.POLYGON);
		// These taps make the vertices (-100, 100) and (0, 0); with only two vertices the polygon
		// is reported as a Line, as the casts below expect.
		tap(map, 100, 100);
		tap(map, 200, 200);

		// The drag starts on the second vertex, at map (0, 0).
		touch(map, 0, 0, MotionEvent.ACTION_DOWN, 200, 200);
		// Screen (245, 155) is map (45, 45), about 7 m from the road vertex (50, 50), so the
		// marker appears there.
		touch(map, 0, 300, MotionEvent.ACTION_MOVE, 245, 155);
		assertEquals(p(50, 50), marker(map, paint, p(50, 50)).getGeometry());
		// Map (-50, -50) is far from every vertex, so the marker is removed.
		touch(map, 0, 400, MotionEvent.ACTION_MOVE, 150, 250);
		assertNull(marker(map, paint, p(50, 50)));
		// Map (55, 55) is back in range; on release the vertex takes the snapped (50, 50), not the
		// finger position, and the marker is cleared.
		touch(map, 0, 500, MotionEvent.ACTION_MOVE, 255, 145);
		touch(map, 0, 600, MotionEvent.ACTION_UP, 255, 145);
		assertNull(marker(map, paint, p(50, 50)));
		assertEquals(p(50, 50), ((Line) heard.last.getGeometry()).getPoint(1));

		// a stylus: pick the vertex up with a hover tap, hover to a vertex, drop it with another
		hover(map, MotionEvent.ACTION_HOVER_ENTER, 250, 150, false);
		// Screen (250, 150) is map (50, 50), where the vertex now sits, so the hover tap picks it
		// up.
		hoverTap(map, 250, 150);
		// Map (-140, -145) is about 11 m from the graphics-layer point (-150, -150).
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 60, 345, false);
		assertEquals(p(-150, -150), marker(map, paint, p(-150, -150)).getGeometry());
		// The drop snaps to (-150, -150); the later hover move leaves the vertex there, because
		// nothing is carried after the drop.
		hoverTap(map, 60, 345);
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 100, 300, false);
		assertEquals(p(-150, -150), ((Line) heard.last.getGeometry()).getPoint(1));
		assertEquals("move 1", heard.events.get(heard.events.size() - 1));
		// leaving hover while dragging ends the drag
		hoverTap(map, 50, 350);
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 140, 350, false);
		hover(map, MotionEvent.ACTION_HOVER_EXIT, 140, 350, false);
		assertNull(marker(map, paint, p(-150, -150)));
		assertEquals(p(-60, -150), ((Line) heard.last.getGeometry()).getPoint(1));

		paint.setEnableCatcher(false);
		// Snapping is off, so the drag ends at the raw map point (45, 45) instead of (50, 50).
		drag(map, 140, 350, 245, 155);
		assertEquals(p(45, 45), ((Line) heard.last.getGeometry()).getPoint(1));
	}

	@Test
	public void aStylusDragResumedAfterLeavingHoverUndoesInItsTwoParts() {
		MapView map = TestMaps.newMap();
		CatcherGraphicsPaint paint = new CatcherGraphicsPaint();
		GeometryEvents heard = GeometryEvents.listen(map, paint);
		paint.setGeometryType(Geometry.Type.LINE);
		// The line (-100, 0), (100, 100); the carry below starts on its second vertex.
		tap(map, 100, 200);
		tap(map, 300, 100);

		hover(map, MotionEvent.ACTION_HOVER_ENTER, 300, 100, false);
		hoverTap(map, 300, 100);
		// Map (120, 50); the following exit ends this first part of the carry.
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 320, 150, false);
		hover(map, MotionEvent.ACTION_HOVER_EXIT, 320, 150, false);
		hover(map, MotionEvent.ACTION_HOVER_ENTER, 320, 150, false);
		// Map (140, -50); the carry resumes, and the hover tap drops the vertex here.
		hover(map, MotionEvent.ACTION_HOVER_MOVE, 340, 250, false);
		hoverTap(map, 340, 250);
		assertEquals(p(140, -50), ((Line) heard.last.getGeometry()).getPoint(1));
		// Each undo removes one part, first back to (120, 50) and then to the original (100, 100).
		paint.undo();
		assertEquals(p(120, 50), ((Line) heard.last.getGeometry()).getPoint(1));
		paint.undo();
		assertEquals(p(100, 100), ((Line) heard.last.getGeometry()).getPoint(1));
	}
}
