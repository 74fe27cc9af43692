/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

public abstract class Geometry {

    public enum Type {
        POINT, LINE, POLYGON
    }

    /** A new point at the centre of the geometry's envelope. */
    public Point getCentroid() {
        Envelope envelope = new Envelope();
        queryEnvelope(envelope);
        return new Point((envelope.xmin + envelope.xmax) / 2, (envelope.ymin + envelope.ymax) / 2);
    }

    /** Fills in the envelope with this geometry's bounds. */
    public void queryEnvelope(Envelope envelope) {
        envelope.xmin = envelope.ymin = envelope.xmax = envelope.ymax = Double.NaN;
        addTo(envelope);
    }

    abstract void addTo(Envelope envelope);
}
