/*
 * Robolectric tests of FeatureEdit and CatcherFeatureEdit. They cover selecting a feature by tap,
 * editing its vertices or moving it whole after a long press, undo and redo, and submitting the
 * result. Submits go to a feature table, a graphics layer or a feature service, and refused
 * submits are reported. The add helper attaches a control to the test's map and wires Heard for
 * submit results and selections, and GeometryEvents for geometry changes. JUnit builds a fresh
 * instance per test, so each test starts with its own empty map and recorders.
 */
package com.zalnero.android.framework.control;

import static com.zalnero.android.framework.control.GeometryMathTest.assertPoints;
import static com.zalnero.android.framework.control.GeometryMathTest.line;
import static com.zalnero.android.framework.control.GeometryMathTest.p;
import static com.zalnero.android.framework.control.TestMaps.drag;
import static com.zalnero.android.framework.control.TestMaps.tap;
import static com.zalnero.android.framework.control.TestMaps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.core.map.CallBackListener;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.FeatureEditResult;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.GroupLayer;
import com.zalnero.android.map.Layer;
import com.zalnero.android.map.MapView;
import com.zalnero.android.map.ags.ArcGISFeatureLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureEditTest {

	/**
	 * One object serves as both the submit callback and the selection listener, so each test reads
	 * results, errors and selections from one place.
	 */
	static class Heard implements CallBackListener<FeatureEditResult[]>, OnFeatureSelectedListener {
		FeatureEditResult result;
		Throwable error;
		final List<Feature> selected = new ArrayList<Feature>();
		Layer selectedLayer;

		public void onCallBack(FeatureEditResult[] results) {
			// Only the first result of the array is kept; every test submits one feature.
			result = results[0];
		}

		public void onError(Throwable e) {
			error = e;
		}

		public void onSelect(Layer layer, List<Feature> features) {
			selectedLayer = layer;
			// Selections accumulate, so an emptiness check shows that no tap before it selected
			// anything.
			selected.addAll(features);
		}

		public void onSelectCancel(Layer layer, List<Feature> features) {
		}
	}

	MapView map = TestMaps.newMap();
	Heard heard = new Heard();
	GeometryEvents edits = new GeometryEvents();

	<T extends FeatureEdit> T add(T edit, FeatureEdit.EditType type) {
		// A new helper is made on each call; the control is added to the map before its edit type
		// and listeners are set.
		new MapViewHelper(map).addControl(edit);
		edit.setEditType(type);
		edit.setOnSubmitListener(heard);
		edit.setOnSelectListener(heard);
		edit.setOnGeometryUpdatedListener(edits);
		return edit;
	}

	Graphic extentOutline() {
		// Scans every graphic drawn within 400 px of the map centre and returns the first one with
		// an Envelope geometry, which is the move outline.
		for (Graphic g : TestMaps.drawn(map, 200, 200, 400)) {
			if (g.getGeometry() instanceof Envelope) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void selectsEditsVerticesAndSubmitsToTheTable() {
		GeoSqliteFeatureTable table = new GeoSqliteFeatureTable();
		// The line y = 0 from x = -100 to 100 is the one edited; the line at y = -100 only needs
		// to stay unselected.
		long id = table.addFeature(line(-100, 0, 100, 0), null);
		table.addFeature(line(-100, -100, 100, -100), null);
		FeatureLayer features = new FeatureLayer(table);
		// The feature layer sits inside a group, yet the selection reports the feature layer
		// itself.
		GroupLayer group = new GroupLayer();
		group.addLayer(features);
		map.addLayer(group);
		FeatureEdit edit = add(new FeatureEdit(), FeatureEdit.EditType.EDIT_VERTICES);

		// Screen (200, 380) is map (0, -180), away from both lines.
		tap(map, 200, 380); // empty map: nothing is selected
		assertTrue(heard.selected.isEmpty());
		// Screen (150, 200) is map (-50, 0), on the first line.
		tap(map, 150, 200);
		assertSame(features, heard.selectedLayer);
		assertEquals(id, heard.selected.get(0).getId());
		tap(map, 300, 100); // after the current (last) vertex
		// The tap puts a vertex at (0, 0), and the drag then moves it to (0, -50).
		tap(map, 200, 200); // the first segment's midpoint
		drag(map, 200, 200, 200, 250);
		// The dragged vertex (0, -50) is the selected one, so it is removed.
		edit.deleteSelectedVertex();
		assertPoints(((Line) edits.last.getGeometry()).getPoints(), -100, 0, 100, 0, 100, 100);
		assertTrue(edit.undo());
		assertTrue(edit.redo());
		// Undoing the delete is reported as an add at index 1, which restores (0, -50).
		assertTrue(edit.undo());
		assertEquals("add 1", edits.events.get(edits.events.size() - 1));

		// The submit stores the undone state with four vertices; afterwards the history is empty
		// and the base graphics layer holds no edit graphics.
		edit.submit();
		assertNull(heard.error);
		assertTrue(heard.result.isSuccess());
		assertPoints(((Line) table.getFeature(id).getGeometry()).getPoints(), -100, 0, 0, -50, 100, 0, 100, 100);
		assertFalse(edit.undo());
		assertEquals(0, map.getBaseGraphicsLayer().getGraphicIds(200, 200, 400).length);
	}

	@Test
	public void movesAWholeFeatureAfterALongPress() {
		GraphicsLayer graphics = new GraphicsLayer();
		int id = graphics.addGraphic(new Graphic(new Polygon(line(-50, -50, 50, -50, 50, 50, -50, 50), null), null));
		map.addLayer(graphics);
		FeatureEdit edit = add(new FeatureEdit(), FeatureEdit.EditType.MOVE);
		// Map (0, -180) is outside the square from -50 to 50; the centre tap at (200, 200) falls
		// inside it.
		tap(map, 200, 380); // beside the polygon: nothing is selected
		assertTrue(heard.selected.isEmpty());
		tap(map, 200, 200);
		assertEquals(id, heard.selected.get(0).getId());

		// too short, then drifting past 40 px: no move
		touch(map, 0, 0, MotionEvent.ACTION_DOWN, 200, 200);
		touch(map, 0, 900, MotionEvent.ACTION_MOVE, 205, 200);
		// At 1100 ms the finger is already 50 px from where it went down, so no long press is
		// recognised.
		touch(map, 0, 1100, MotionEvent.ACTION_MOVE, 250, 200);
		touch(map, 0, 1200, MotionEvent.ACTION_MOVE, 300, 200);
		touch(map, 0, 1300, MotionEvent.ACTION_UP, 300, 200);
		assertTrue(edits.events.isEmpty());

		touch(map, 0, 0, MotionEvent.ACTION_DOWN, 200, 200);
		// After 1100 ms with only 10 px of drift, the long press starts a move and shows the
		// outline.
		touch(map, 0, 1100, MotionEvent.ACTION_MOVE, 210, 200);
		assertTrue(extentOutline() != null);
		touch(map, 0, 1200, MotionEvent.ACTION_MOVE, 250, 200);
		// The final offset from the down point is +60 px in x and -20 px in y on screen, which is
		// (+60, +20) on the map: xmin -50 + 60 = 10 and ymax 50 + 20 = 70.
		touch(map, 0, 1300, MotionEvent.ACTION_MOVE, 260, 180);
		Envelope outline = (Envelope) extentOutline().getGeometry();
		assertEquals(10, outline.getXMin(), 0);
		assertEquals(70, outline.getYMax(), 0);
		touch(map, 0, 1400, MotionEvent.ACTION_UP, 260, 180);
		// Releasing removes the outline and reports the moved square.
		assertNull(extentOutline());
		assertPoints(((Polygon) edits.last.getGeometry()).getOuterRing().getPoints(), 10, -30, 110, -30, 110, 70, 10, 70);
		assertTrue(edit.undo());
		assertPoints(((Polygon) edits.last.getGeometry()).getOuterRing().getPoints(), -50, -50, 50, -50, 50, 50, -50, 50);
		assertTrue(edit.redo());

		edit.submit();
		assertTrue(heard.result.isSuccess());
		// The submit writes the moved square back into the graphics layer.
		assertPoints(((Polygon) graphics.getGraphic(id).getGeometry()).getOuterRing().getPoints(), 10, -30, 110, -30, 110, 70, 10, 70);
	}

	@Test
	public void submitsToAFeatureServiceAndReportsRefusedSubmits() {
		ArcGISFeatureLayer service = new ArcGISFeatureLayer();
		int id = service.addGraphic(new Graphic(line(-100, 0, 100, 0), null));
		map.addLayer(service);
		FeatureEdit edit = add(new FeatureEdit(), FeatureEdit.EditType.EDIT_VERTICES);
		// The graphic is chosen directly, without a tap.
		edit.setEditFeatrue(service, service.getGraphic(id));
		edit.deleteSelectedVertex();
		edit.submit();
		// The first submit is refused: an error arrives and no result does.
		assertTrue(heard.error != null && heard.result == null);
		assertTrue(edit.undo()); // the edit is still open

		// Screen (300, 200) is the vertex (100, 0); it is dragged to map (100, 100).
		drag(map, 300, 200, 300, 100);
		edit.submit();
		// The result carries the graphic's id as its object id, the service holds the new line,
		// and the history is emptied.
		assertEquals(id, heard.result.getObjectId());
		assertPoints(((Line) service.getGraphic(id).getGeometry()).getPoints(), -100, 0, 100, 100);
		assertFalse(edit.undo());

		// a feature the table does not hold: its update fails and is reported
		edit.setEditFeatrue(new FeatureLayer(new GeoSqliteFeatureTable()), new Graphic(line(-100, 0, 100, 0), null));
		// The error is reset so that the check below sees only this submit's error.
		heard.error = null;
		edit.submit();
		assertTrue(heard.error instanceof IllegalArgumentException);
	}

	@Test
	public void snapsTheDraggedVertexOntoAnotherFeature() {
		GraphicsLayer graphics = new GraphicsLayer();
		int id = graphics.addGraphic(new Graphic(line(-100, 0, 100, 0), null));
		graphics.addGraphic(new Graphic(line(0, 100, 0, 150), null));
		map.addLayer(graphics);
		CatcherFeatureEdit edit = add(new CatcherFeatureEdit(), FeatureEdit.EditType.EDIT_VERTICES);
		edit.setEditFeatrue(graphics, graphics.getGraphic(id));

		// The drag starts on the vertex (100, 0) and ends at map (10, 90), about 14 m from (0,
		// 100) on the other line.
		touch(map, 0, 0, MotionEvent.ACTION_DOWN, 300, 200);
		touch(map, 0, 200, MotionEvent.ACTION_MOVE, 210, 110);
		assertTrue(CatcherGraphicsPaintTest.marker(map, edit, p(0, 100)) != null);
		touch(map, 0, 300, MotionEvent.ACTION_UP, 210, 110);
		assertNull(CatcherGraphicsPaintTest.marker(map, edit, p(0, 100)));
		// The release snaps the vertex to (0, 100) instead of (10, 90).
		assertPoints(((Line) edits.last.getGeometry()).getPoints(), -100, 0, 0, 100);
	}

	@Test
	public void choosingAnotherFeatureEndsTheOpenEdit() {
		GraphicsLayer graphics = new GraphicsLayer();
		int id = graphics.addGraphic(new Graphic(new Polygon(line(-50, -50, 50, -50, 0, 50), null), null));
		map.addLayer(graphics);
		GeoSqliteFeatureTable table = new GeoSqliteFeatureTable();
		FeatureLayer features = new FeatureLayer(table);
		map.addLayer(features);
		FeatureEdit edit = add(new FeatureEdit(), FeatureEdit.EditType.EDIT_VERTICES);
		edit.setEditFeatrue(graphics, graphics.getGraphic(id));
		// Choosing the table's line ends the open polygon edit, so only the line's graphics stay
		// drawn.
		edit.setEditFeatrue(features, features.getFeature(table.addFeature(line(-100, -100, 100, -100), null)));
		// the line, its 2 vertices and 1 midpoint
		assertEquals(4, TestMaps.drawn(map, 200, 200, 400).size());
		// The vertex (100, -100) is dragged to map (100, -150).
		drag(map, 300, 300, 300, 350);
		assertPoints(((Line) edits.last.getGeometry()).getPoints(), -100, -100, 100, -150);
		// Switching to MOVE clears every edit graphic from the base graphics layer.
		edit.setEditType(FeatureEdit.EditType.MOVE);
		assertEquals(0, map.getBaseGraphicsLayer().getGraphicIds(200, 200, 400).length);
	}
}
