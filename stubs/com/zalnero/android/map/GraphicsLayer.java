/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.map.CoreUtils;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Graphics by id, in the order they were added. Safe to use from more than one thread. */
public class GraphicsLayer extends Layer {
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
    private int nextId = 1;
    private boolean selectable = true;
    private int selectionColor = 0x8000FFFF;

    /** Gives the graphic a new id and returns it. */
    public synchronized int addGraphic(Graphic graphic) {
        int id = nextId++;
        CoreUtils.setId(graphic, id);
        graphics.put(id, graphic);
        return id;
    }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Graphic old = graphics.get(id);
        if (old != null) {
            put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes()));
        }
    }

    public synchronized void updateGraphic(int id, Symbol symbol) {
        Graphic old = graphics.get(id);
        if (old != null) {
            put(id, new Graphic(old.getGeometry(), symbol, old.getAttributes()));
        }
    }

    public synchronized void updateGraphic(int id, Graphic graphic) {
        if (graphics.containsKey(id)) {
            put(id, graphic);
        }
    }

    private void put(int id, Graphic graphic) {
        CoreUtils.setId(graphic, id);
        graphics.put(id, graphic);
    }

    public synchronized void removeGraphic(int id) {
        graphics.remove(id);
    }

    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    /** The ids of the graphics within tolerance pixels of a screen point; empty when none. */
    public synchronized int[] getGraphicIds(float x, float y, int tolerance) {
        Graphic[] hits = getGraphics(screenBox(x, y, tolerance));
        int[] ids = new int[hits.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = (int) hits[i].getId();
        }
        return ids;
    }

    protected synchronized Graphic[] getGraphics(Envelope box) {
        List<Graphic> hits = new ArrayList<Graphic>();
        for (Graphic g : graphics.values()) {
            if (GeometryEngine.intersect(g.getGeometry(), box)) {
                hits.add(g);
            }
        }
        return hits.toArray(new Graphic[0]);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** ARGB. */
    public int getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
    }
}
