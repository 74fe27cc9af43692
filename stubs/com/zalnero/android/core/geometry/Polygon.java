/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

/** A polygon given by its outer ring, stored without a closing vertex; holes are kept as given. */
public class Polygon extends Geometry {
    private Line outerRing;
    private final Line[] holes;

    public Polygon(Line outerRing, Line[] holes) {
        setOuterRing(outerRing);
        this.holes = holes;
    }

    /** A copy of the outer ring: changes reach the polygon through setOuterRing. */
    public Line getOuterRing() {
        return new Line(outerRing.getPoints());
    }

    public void setOuterRing(Line ring) {
        outerRing = new Line(ring.getPoints());
    }

    @Override
    void addTo(Envelope envelope) {
        outerRing.addTo(envelope);
    }

    @Override
    public String toString() {
        return "Polygon" + outerRing;
    }
}
