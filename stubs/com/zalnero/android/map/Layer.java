/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Point;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Layer {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private boolean visible = true;
    MapView map;

    public int getId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    void setMap(MapView map) {
        this.map = map;
    }

    /** The map area within tolerance screen pixels of a screen point. */
    Envelope screenBox(float x, float y, int tolerance) {
        Point p = map.toMapPoint(x, y);
        double d = tolerance * map.getResolution();
        return new Envelope(p.getX() - d, p.getY() - d, p.getX() + d, p.getY() + d);
    }
}
