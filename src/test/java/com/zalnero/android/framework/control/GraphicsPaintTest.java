/*
 * Tests the plain drawing control. A line is drawn by taps, a vertex goes in at a tapped midpoint,
 * and a tapped vertex becomes current and is moved by dragging. Every step is checked through the
 * recorded events and the geometries, including undo and redo down to an empty layer. A second
 * test draws a polygon, switches to point mode, moves the point and undoes the move.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.assertPoints;
import static com.zalnero.android.framework.control.TestMaps.drag;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GraphicsPaintTest {

	@Test
	public void drawsEditsUndoesAndRedoesALine() {
		MapView map = TestMaps.newMap();
		GraphicsPaint paint = new GraphicsPaint();
		GeometryEvents heard = GeometryEvents.listen(map, paint);
		paint.setGeometryType(Geometry.Type.LINE);

		tap(map, 100, 100);
		// After a single tap the geometry is still a Point.
		assertTrue(heard.last.getGeometry() instanceof Point);
		tap(map, 300, 100);
		tap(map, 200, 100); // the midpoint marker: a vertex goes in between
		tap(map, 200, 100); // the vertex that is already current: only a zero move is recorded
		// The current vertex (0, 100) is dragged to map (0, 50).
		drag(map, 200, 100, 200, 150);
		assertPoints(((Line) heard.last.getGeometry()).getPoints(), -100, 100, 0, 50, 100, 100);
		tap(map, 100, 100); // the first vertex becomes current, so the next one goes before it
		tap(map, 0, 100);
		assertPoints(((Line) heard.last.getGeometry()).getPoints(), -200, 100, -100, 100, 0, 50, 100, 100);
		// Two adds from the first taps, an add at 1 for the midpoint insert, a move at 1 for the
		// zero move and one for the drag, then an add at 0 for the prepended vertex.
		assertEquals(Arrays.asList("add 0", "add 1", "add 1", "move 1", "move 1", "add 0"), heard.events);

		// The first undo removes the prepended vertex, reported as "delete 0"; the second undoes
		// the drag, taking the vertex back to (0, 100).
		assertTrue(paint.undo());
		assertTrue(paint.undo());
		assertPoints(((Line) heard.last.getGeometry()).getPoints(), -100, 100, 0, 100, 100, 100);
		// Redo applies the drag again and reports another "move 1".
		assertTrue(paint.redo());
		assertPoints(((Line) heard.last.getGeometry()).getPoints(), -100, 100, 0, 50, 100, 100);
		assertEquals(Arrays.asList("delete 0", "move 1", "move 1"), heard.events.subList(6, 9));
		// Undo repeats until it returns false, which leaves nothing drawn and last set to null.
		while (paint.undo()) {
		}
		assertNull(heard.last);
		assertFalse(paint.undo());
		assertEquals(0, map.getBaseGraphicsLayer().getGraphicIds(200, 200, 400).length);
	}

	@Test
	public void drawsAPolygonAndMovesAPoint() {
		MapView map = TestMaps.newMap();
		GraphicsPaint paint = new GraphicsPaint();
		GeometryEvents heard = GeometryEvents.listen(map, paint);

		paint.setGeometryType(Geometry.Type.POLYGON);
		tap(map, 100, 100);
		tap(map, 300, 100);
		// With two vertices the polygon is reported as a Line.
		assertTrue(heard.last.getGeometry() instanceof Line);
		tap(map, 300, 300);
		assertPoints(((Polygon) heard.last.getGeometry()).getOuterRing().getPoints(), -100, 100, 100, 100, 100, -100);

		paint.setGeometryType(Geometry.Type.POINT);
		// Switching the geometry type clears both the drawn graphics and the history.
		assertEquals(0, map.getBaseGraphicsLayer().getGraphicIds(200, 200, 200).length);
		assertFalse(paint.undo());
		tap(map, 100, 100);
		// In point mode the second tap moves the existing point instead of adding one, and the
		// move is reported as "moved".
		tap(map, 300, 300);
		assertEquals(new Point(100, -100), heard.last.getGeometry());
		assertEquals("moved", heard.events.get(heard.events.size() - 1));
		assertTrue(paint.undo());
		// Undo puts the point back at (-100, 100).
		assertEquals(new Point(-100, 100), heard.last.getGeometry());
	}
}
