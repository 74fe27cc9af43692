/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.map.CoreUtils;
import com.zalnero.android.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/** A layer of hot spots: graphics that can be hit on the map. */
public class HotSpotLayer extends Layer {
    private final List<Graphic> hotSpots = new ArrayList<Graphic>();

    /** Adds a hot spot and gives it the next id, from 0. */
    public void addHotSpot(Graphic hotSpot) {
        CoreUtils.setId(hotSpot, hotSpots.size());
        hotSpots.add(hotSpot);
    }

    /** The hot spots within tolerance pixels of a screen point. */
    public List<Object> getHotSpots(float x, float y, int tolerance) {
        Envelope box = screenBox(x, y, tolerance);
        List<Object> hits = new ArrayList<Object>();
        for (Graphic g : hotSpots) {
            if (GeometryEngine.intersect(g.getGeometry(), box)) {
                hits.add(g);
            }
        }
        return hits;
    }
}
