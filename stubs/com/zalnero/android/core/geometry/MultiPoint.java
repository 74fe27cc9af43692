/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

public class MultiPoint extends Geometry {
    private final Line points;

    public MultiPoint(Point[] points) {
        this.points = new Line(points);
    }

    public int count() {
        return points.getPointCount();
    }

    public Point getPoint(int index) {
        return points.getPoint(index);
    }

    @Override
    void addTo(Envelope envelope) {
        points.addTo(envelope);
    }
}
