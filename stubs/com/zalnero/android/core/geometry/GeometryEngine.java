/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

public class GeometryEngine {
    private static final double EARTH_RADIUS = 6378137.0;

    /** Whether the geometry touches or lies in the envelope (a polygon also when it holds it). */
    public static boolean intersect(Geometry geometry, Envelope box) {
        if (geometry instanceof Point) {
            return box.contains((Point) geometry);
        } else if (geometry instanceof Line) {
            return lineHits(((Line) geometry).getPoints(), false, box);
        } else if (geometry instanceof Polygon) {
            Point[] ring = ((Polygon) geometry).getOuterRing().getPoints();
            return lineHits(ring, true, box) || ringHolds(ring, box.getCentroid());
        } else if (geometry instanceof MultiPoint) {
            MultiPoint points = (MultiPoint) geometry;
            for (int i = 0; i < points.count(); i++) {
                if (box.contains(points.getPoint(i))) {
                    return true;
                }
            }
        } else if (geometry instanceof MultiLine) {
            MultiLine lines = (MultiLine) geometry;
            for (int i = 0; i < lines.count(); i++) {
                if (intersect(lines.getLine(i), box)) {
                    return true;
                }
            }
        } else if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            return e.xmin <= box.xmax && e.xmax >= box.xmin && e.ymin <= box.ymax && e.ymax >= box.ymin;
        }
        return false;
    }

    /** WGS84 longitude and latitude in degrees into the given reference. */
    public static Point project(double lon, double lat, SpatialReference sr) {
        if (sr.getID() == 4326) {
            return new Point(lon, lat);
        }
        if (sr.getID() == 3857 || sr.getID() == 102100) {
            double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
            return new Point(EARTH_RADIUS * Math.toRadians(lon), EARTH_RADIUS * y);
        }
        throw new UnsupportedOperationException("wkid " + sr.getID());
    }

    private static boolean lineHits(Point[] points, boolean closed, Envelope box) {
        if (points.length == 1) {
            return box.contains(points[0]);
        }
        int segments = closed ? points.length : points.length - 1;
        for (int i = 0; i < segments; i++) {
            if (segmentHits(points[i], points[(i + 1) % points.length], box)) {
                return true;
            }
        }
        return false;
    }

    /** Liang-Barsky clipping of segment a-b against the box. */
    private static boolean segmentHits(Point a, Point b, Envelope box) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { a.getX() - box.xmin, box.xmax - a.getX(), a.getY() - box.ymin, box.ymax - a.getY() };
        double t0 = 0;
        double t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return false;
                }
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, r);
                } else {
                    t1 = Math.min(t1, r);
                }
                if (t0 > t1) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Even-odd rule. */
    private static boolean ringHolds(Point[] ring, Point p) {
        boolean inside = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            Point a = ring[i];
            Point b = ring[j];
            if ((a.getY() > p.getY()) != (b.getY() > p.getY())
                    && p.getX() < (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
