/*
 * Static helpers that translate, scale and rotate Point, Line and Polygon geometries in place, and
 * delete a vertex from them. Each public method dispatches on the runtime type. The line helpers
 * read each point, change its coordinates and store it back with setPoint, and the polygon helpers
 * run the line helper on the outer ring and set the ring back. Only the outer ring of a polygon is
 * touched, and a geometry of any other type is left unchanged without error. Only deleteNode
 * returns a value, and that value reports when a removal would leave too few vertices.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;

/**
 * geometry math calculate tool.
 */
public class GeometryMath {

    /**
     * move geometry,without return.
     * @param geometry 被运算的几何要素
     * @param offLen 移动的量，Point存放的是偏移量
     */
    public static void moveGeometry(Geometry geometry, Point offLen) {
        // offLen is a displacement, not a position: moving (5, 5) by (2, -1) gives (7, 4).
        if (geometry instanceof Point) {
            movePoint((Point) geometry, offLen);
        } else if (geometry instanceof Line) {
            moveLine((Line) geometry, offLen);
        } else if (geometry instanceof Polygon) {
            movePolygon((Polygon) geometry, offLen);
        }
    }

    /**
     * move point geometry.
     * @param geoPoint point geometry.
     * @param offLen off length.
     */
    public static void movePoint(Point geoPoint, Point offLen) {
        geoPoint.setXY(geoPoint.getX() + offLen.getX(), geoPoint.getY()
                + offLen.getY());
    }

    /**
     * move line geometry.
     * @param line line geometry.
     * @param offLen off length.
     */
    public static void moveLine(Line line, Point offLen) {
        // Every vertex gets the same offset, so the line keeps its shape and length; setPoint
        // stores each changed point back at its index.
        for (int i = 0; i < line.getPointCount(); i++) {
            Point geoPoint = line.getPoint(i);
            geoPoint.setXY(geoPoint.getX() + offLen.getX(), geoPoint.getY()
                    + offLen.getY());
            line.setPoint(i, geoPoint);
        }
    }

    /**
     * move poygon geometry.
     * @param polygon polygon geometry.
     * @param offLen off length.
     */
    public static void movePolygon(Polygon polygon, Point offLen) {
        // Only the outer ring is shifted and set back; no other ring is read here.
        Line line = polygon.getOuterRing();
        moveLine(line, offLen);
        polygon.setOuterRing(line);
    }

    /**
     * move vertex geometry.
     * @param geometry vertex geometry.
     * @param nodeIndex vertex index.
     * @param offLen off length.
     */
    public static void moveNode(Geometry geometry, int nodeIndex, Point offLen) {
        // For a Point the vertex index is ignored and the whole point moves.
        if (geometry instanceof Point) {
            movePoint((Point) geometry, offLen);
        } else if (geometry instanceof Line) {
            moveLineNode((Line) geometry, nodeIndex, offLen);
        } else if (geometry instanceof Polygon) {
            movePolygonNode((Polygon) geometry, nodeIndex, offLen);
        }
    }

    private static void moveLineNode(Line line, int nodeIndex, Point offLen) {
        // An index at or beyond the point count is ignored without error.
        if (nodeIndex < line.getPointCount()) {
            Point geoPoint = line.getPoint(nodeIndex);
            geoPoint.setXY(geoPoint.getX() + offLen.getX(), geoPoint.getY()
                    + offLen.getY());
            line.setPoint(nodeIndex, geoPoint);
        }
    }

    private static void movePolygonNode(Polygon polygon, int nodeIndex,
            Point offLen) {
        Line line = polygon.getOuterRing();
        moveLineNode(line, nodeIndex, offLen);
        polygon.setOuterRing(line);

    }

    /**
     * delete geometry vertex.
     * @param geometry vertex geometry.
     * @param nodeIndex vertex index.
     */
    public static Geometry deleteNode(Geometry geometry, int nodeIndex) {
        // Null means the vertex was removed (lines and polygons) or nothing was done (points and
        // other types); a non-null result is the geometry left when the removal was refused.
        if (geometry instanceof Point) {
            return null;
        } else if (geometry instanceof Line) {
            return deleteLineNode((Line) geometry, nodeIndex);
        } else if (geometry instanceof Polygon) {
            return deletePolygonNode((Polygon) geometry, nodeIndex);
        }
        return null;
    }

    private static Point deleteLineNode(Line line, int nodeIndex) {
        // A line of two or fewer points is not changed and the other endpoint is returned: index 0
        // gives point 1 and index 1 gives point 0. With three or more points the vertex is removed
        // in place and null is returned.
        if (line.getPointCount() < 3) {
            return line.getPoint((nodeIndex + 1) % 2);
        }
        line.removePoint(nodeIndex);
        return null;
    }

    /**
     * The point returned by deleteLineNode is discarded, and the ring's count after the call
     * decides the result. A four-point ring loses one vertex, is set back, and null is returned. A
     * three-point ring drops to two, and that two-point line is returned without being set on the
     * polygon; a ring of two or fewer is unchanged and returned.
     */
    private static Line deletePolygonNode(Polygon polygon, int nodeIndex) {
        Line line = polygon.getOuterRing();
        deleteLineNode(line, nodeIndex);
        if (line.getPointCount() < 3) {
            return line;
        }
        polygon.setOuterRing(line);
        return null;
    }

    /**
     * geometry scale operation.
     * @param geometry scaled geometry.
     * @param centerPoint scaled center point.
     * @param scalex scale in x axis.
     * @param scaley scale in y axis.
     */
    public static void geometryScale(Geometry geometry, Point centerPoint,
            double scalex, double scaley) {

        // Each coordinate's distance from the center is multiplied by its own factor: (4, 3) about
        // (2, 2) with scalex 2 and scaley 3 becomes (6, 5).
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            p.setXY((p.getX() - centerPoint.getX()) * scalex
                    + centerPoint.getX(), (p.getY() - centerPoint.getY())
                    * scaley + centerPoint.getY());
        } else if (geometry instanceof Line) {
            lineScale((Line) geometry, centerPoint, scalex, scaley);
        } else if (geometry instanceof Polygon) {
            polygonScale((Polygon) geometry, centerPoint, scalex, scaley);
        }
    }

    private static void lineScale(Line line, Point centerPoint, double scalex,
            double scaley) {
        for (int i = 0; i < line.getPointCount(); i++) {
            Point p = line.getPoint(i);
            p.setXY((p.getX() - centerPoint.getX()) * scalex
                    + centerPoint.getX(), (p.getY() - centerPoint.getY())
                    * scaley + centerPoint.getY());
            line.setPoint(i, p);
        }
    }

    private static void polygonScale(Polygon polygon, Point centerPoint,
            double scalex, double scaley) {
        Line line = polygon.getOuterRing();
        lineScale(line, centerPoint, scalex, scaley);
        polygon.setOuterRing(line);
    }

    /**
     * geometry rotation operation.
     * @param geometry rotate geometry.
     * @param centerPoint rotate center point.
     * @param angle rotate angle.
     */
    public static void geometryRota(Geometry geometry, Point centerPoint,
            float angle) {
        // angle is in degrees and turns counterclockwise when y points up: (3, 2) about (2, 2) by
        // 90 has offset (1, 0), cos 0 and sin 1, so the point becomes (2, 3).
        if (geometry instanceof Point) {
            Point point = (Point) geometry;
            // The offsets are captured before setX, so setY still rotates from the original x.
            double x = point.getX() - centerPoint.getX();
            double y = point.getY() - centerPoint.getY();
            double rota = Math.toRadians(angle);
            double cosine = Math.cos(rota);
            double sine = Math.sin(rota);

            point.setX(centerPoint.getX() + x * cosine - y * sine);
            point.setY(centerPoint.getY() + x * sine + y * cosine);

        } else if (geometry instanceof Line) {
            lineRota((Line) geometry, centerPoint, angle);
        } else if (geometry instanceof Polygon) {
            polygonRota((Polygon) geometry, centerPoint, angle);
        }
    }

    private static void lineRota(Line line, Point centerPoint, float angle) {
        // The sine and cosine are computed once and reused for every vertex.
        double rota = Math.toRadians(angle);
        double cosine = Math.cos(rota);
        double sine = Math.sin(rota);

        for (int i = 0; i < line.getPointCount(); i++) {
            Point point = line.getPoint(i);
            double x = point.getX() - centerPoint.getX();
            double y = point.getY() - centerPoint.getY();

            point.setX(centerPoint.getX() + x * cosine - y * sine);
            point.setY(centerPoint.getY() + x * sine + y * cosine);
            line.setPoint(i, point);
        }
    }

    private static void polygonRota(Polygon polygon, Point centerPoint,
            float angle) {
        Line line = polygon.getOuterRing();
        lineRota(line, centerPoint, angle);
        polygon.setOuterRing(line);
    }
}
