/*
 * Listener used by the tests. It keeps the first graphic of the latest geometry update in last and
 * appends each vertex or move event to events as a short string. Tests read last for the current
 * shape and events for the order of the edits.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.MapView;

import java.util.ArrayList;
import java.util.List;

/** Records what an OnGeometryUpdatedListener hears, as "add 1", "move 0", "delete 2", "moved". */
public class GeometryEvents implements OnGeometryUpdatedListener {
	public final List<String> events = new ArrayList<String>();
	/**
	 * Null until the first update; an update whose first graphic is null sets it back to null.
	 */
	public Graphic last;

	/** Adds the drawing control to the map and listens to it. */
	public static GeometryEvents listen(MapView map, GraphicsPaint paint) {
		// The control is added before the listener is set, so it is already on the map and has its
		// graphics layer.
		new MapViewHelper(map).addControl(paint);
		GeometryEvents heard = new GeometryEvents();
		paint.setOnGeometryUpdatedListener(heard);
		return heard;
	}

	@Override
	public void onGeometryUpdate(List<Graphic> graphics) {
		// Only the first graphic of the update is kept.
		last = graphics.get(0);
	}

	@Override
	public void onGeometryMove(List<Graphic> graphics) {
		events.add("moved");
	}

	@Override
	public void onVertexAdd(Graphic g, int i, int j, int k, int m) {
		events.add("add " + i);
	}

	@Override
	public void onVertexMove(Graphic g, int i, int j, int k, int m) {
		events.add("move " + i);
	}

	@Override
	public void onVertexDelete(Graphic g, int i, int j, int k, int m) {
		events.add("delete " + i);
	}
}
