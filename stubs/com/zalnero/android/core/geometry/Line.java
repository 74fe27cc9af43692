/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

import java.util.ArrayList;
import java.util.List;

/** A polyline. It keeps its own copies of the points it is given and hands out copies. */
public class Line extends Geometry {
    private final List<Point> points = new ArrayList<Point>();

    public Line(Point[] points) {
        for (Point p : points) {
            addPoint(p);
        }
    }

    public Point[] getPoints() {
        Point[] copies = new Point[points.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = getPoint(i);
        }
        return copies;
    }

    public Point getPoint(int index) {
        return points.get(index).getCentroid();
    }

    public int getPointCount() {
        return points.size();
    }

    public void setPoint(int index, Point p) {
        points.set(index, p.getCentroid());
    }

    public void addPoint(Point p) {
        points.add(p.getCentroid());
    }

    public void insertPoint(int index, Point p) {
        points.add(index, p.getCentroid());
    }

    public void removePoint(int index) {
        points.remove(index);
    }

    @Override
    void addTo(Envelope envelope) {
        for (Point p : points) {
            p.addTo(envelope);
        }
    }

    @Override
    public String toString() {
        return points.toString();
    }
}
