/*
 * Plain JUnit tests with no Android host for three building blocks. EditPath is the undo and redo
 * history. DrawEditGraphic keeps vertex and midpoint markers in step with insert, move and delete.
 * Catcher looks up a snap vertex among loaded layers.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.p;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.protected_map;

import org.junit.Test;

import java.util.Arrays;

/** The rules that drawing and editing rest on: history, marker bookkeeping, snapping. */
public class EditRulesTest {

	static EditPath.EditUnit unit(int index) {
		// The index doubles as the x coordinate, so each unit is distinct.
		return new EditPath.EditUnit(EditPathType.ADD_NODE, index, p(index, 0));
	}

	@Test
	public void historyUndoesRedoesAndDropsRedoOnANewEdit() {
		EditPath path = new EditPath();
		// An empty history has nothing to undo and returns null.
		assertNull(path.getPreEditUnit());
		EditPath.EditUnit[] units = new EditPath.EditUnit[20];
		for (int i = 0; i < units.length; i++) {
			path.addEditUnit(units[i] = unit(i));
		}
		// getPreEditUnit steps back one unit and returns the unit to undo, so two calls give units
		// 19 and then 18.
		assertSame(units[19], path.getPreEditUnit());
		assertSame(units[18], path.getPreEditUnit());
		// getNextEditUnit returns the unit that was just undone, for redo.
		assertSame(units[18], path.getNextEditUnit());
		EditPath.EditUnit late = unit(99);
		// A new unit added after an undo discards the redo side: next is null, and stepping back
		// skips the discarded unit 19.
		path.addEditUnit(late);
		assertNull(path.getNextEditUnit());
		assertSame(late, path.getPreEditUnit());
		assertSame(units[18], path.getPreEditUnit());
		// Clear empties both directions, and the path can be filled again afterwards.
		path.Clear();
		assertNull(path.getPreEditUnit());
		assertNull(path.getNextEditUnit());
		path.addEditUnit(late);
		assertSame(late, path.getPreEditUnit());
	}

	static int middleAt(DrawEditGraphic draw, double x, double y) {
		// The tolerance of 1e-6 accepts only exact hits; the result is a segment index, or -1 on a
		// miss.
		return draw.hitTestMiddleNode(p(x, y), 1e-6);
	}

	@Test
	public void markersFollowInsertMoveAndDelete() {
		GraphicsLayer layer = new GraphicsLayer();
		DrawEditGraphic draw = new DrawEditGraphic();
		draw.setActivate(layer, Geometry.Type.LINE);
		draw.addPoint(p(0, 0));
		draw.addPoint(p(4, 0));
		assertEquals(0, middleAt(draw, 2, 0));

		// insterPoint(0) puts a vertex at the midpoint (2, 0) of segment 0 and makes it current,
		// so that segment splits into two with midpoints (1, 0) and (3, 0).
		draw.insterPoint(0);
		assertEquals(1, draw.getCurrentNodeIndex());
		assertEquals(0, middleAt(draw, 1, 0));
		assertEquals(1, middleAt(draw, 3, 0));
		assertEquals(1, draw.hitTestNode(p(2, 0), 1e-6));

		// The argument is an offset from the current vertex, so (2, 0) + (0, 2) gives (2, 2); both
		// midpoints rise by 1.
		draw.moveNode(p(0, 2));
		assertEquals(0, middleAt(draw, 1, 1));
		assertEquals(1, middleAt(draw, 3, 1));
		assertEquals(Arrays.asList(p(0, 0), p(2, 2), p(4, 0)),
				Arrays.asList(((Line) draw.getDrawGraphic().getGeometry()).getPoints()));

		// Deleting the current vertex merges the two segments back, with a single midpoint at (2,
		// 0).
		draw.deleteNode();
		assertEquals(0, middleAt(draw, 2, 0));
		assertEquals(-1, middleAt(draw, 1, 1));
		// the line, two vertex markers and one midpoint marker
		assertEquals(4, protected_map.getGraphics(layer, new Envelope(-9, -9, 9, 9)).length);
	}

	@Test
	public void catcherTakesTheFirstVertexInRangeButNotOneExactlyThere() {
		GraphicsLayer layer = new GraphicsLayer();
		// Vertices (0, 0), (10, 0) and (100, 0), in this order.
		layer.addGraphic(new Graphic(new Line(new Point[] { p(0, 0), p(10, 0), p(100, 0) }), null));
		GraphicsLayer hidden = new GraphicsLayer();
		hidden.addGraphic(new Graphic(p(1, 1), null));
		// The point at (1, 1) sits on a hidden layer, which the catcher skips.
		hidden.setVisible(false);
		Catcher catcher = new Catcher();
		// Before any layers are set and loaded, no vertex is found.
		assertNull(catcher.hitCatcher(p(1, 1)));
		catcher.setLayers(Arrays.asList(hidden, layer));
		catcher.loadCatcher(new Envelope(-50, -50, 200, 50), 0.5); // a radius of 20

		// (8, 0) is 2 from (10, 0) but 8 from (0, 0), and (0, 0) wins because it comes first, not
		// because it is nearest.
		assertEquals(p(0, 0), catcher.hitCatcher(p(8, 0)));
		// A vertex exactly at the query point is skipped, so the next one in range, (10, 0), is
		// returned.
		assertEquals(p(10, 0), catcher.hitCatcher(p(0, 0)));
		assertEquals(p(100, 0), catcher.hitCatcher(p(100, 19.9)));
		// The range is strict: a distance of 19.9 hits, while 20 misses.
		assertNull(catcher.hitCatcher(p(100, 20)));
		// clear drops the loaded vertices, so a query that hit before now misses.
		catcher.clear();
		assertNull(catcher.hitCatcher(p(8, 0)));
	}
}
