/*
 * Tests GeometryMath, which moves, scales and rotates points, lines and polygons in place and
 * deletes vertices, and the envelope built by GeometryHelper. The helpers p, line and assertPoints
 * are imported statically by the other tests to write points as coordinate pairs.
 */
package com.zalnero.android.framework.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.framework.geometry.GeometryHelper;

import org.junit.Test;

public class GeometryMathTest {

	static Point p(double x, double y) {
		return new Point(x, y);
	}

	static Line line(double... xy) {
		// Integer division drops an odd trailing value, so line(1, 2, 3) holds just (1, 2).
		Point[] points = new Point[xy.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = p(xy[2 * i], xy[2 * i + 1]);
		}
		return new Line(points);
	}

	static void assertPoints(Point[] actual, double... xy) {
		// Compares the arrays element by element with Point equality.
		assertArrayEquals(line(xy).getPoints(), actual);
	}

	@Test
	public void movesScalesAndRotatesPointsLinesAndPolygons() {
		Point point = p(1, 2);
		// The offset is added in place: (1, 2) + (3, -1) = (4, 1).
		GeometryMath.moveGeometry(point, p(3, -1));
		assertEquals(p(4, 1), point);
		// Scaling about (2, 0) by 2 in x and 3 in y: x = 2 + (4 - 2) * 2 = 6 and y = 0 + (1 - 0) *
		// 3 = 3.
		GeometryMath.geometryScale(point, p(2, 0), 2, 3);
		assertEquals(p(6, 3), point);

		Line line = line(0, 0, 2, 0);
		GeometryMath.moveGeometry(line, p(1, 1));
		assertPoints(line.getPoints(), 1, 1, 3, 1);
		// A 90 degree rotation about (1, 1) turns (3, 1) into (1, 3), counterclockwise; the
		// tolerance absorbs rounding in the trigonometry.
		GeometryMath.geometryRota(line, p(1, 1), 90);
		assertEquals(1, line.getPoint(1).getX(), 1e-9);
		assertEquals(3, line.getPoint(1).getY(), 1e-9);
		// The offset is added to vertex 0: (1, 1) + (5, 5) = (6, 6); the out-of-range index 7 on
		// the next line throws nothing and leaves vertex 0 as it is.
		GeometryMath.moveNode(line, 0, p(5, 5));
		GeometryMath.moveNode(line, 7, p(5, 5));
		assertEquals(p(6, 6), line.getPoint(0));

		Polygon polygon = new Polygon(line(0, 0, 2, 0, 2, 2), null);
		GeometryMath.moveGeometry(polygon, p(1, 0));
		assertPoints(polygon.getOuterRing().getPoints(), 1, 0, 3, 0, 3, 2);
		// About (1, 0): (3, 0) becomes (5, 0) and (3, 2) becomes (5, 1).
		GeometryMath.geometryScale(polygon, p(1, 0), 2, 0.5);
		assertPoints(polygon.getOuterRing().getPoints(), 1, 0, 5, 0, 5, 1);
		// Half a turn about (1, 0) sends (5, 0) to (-3, 0).
		GeometryMath.geometryRota(polygon, p(1, 0), 180);
		assertEquals(-3, polygon.getOuterRing().getPoint(1).getX(), 1e-9);
	}

	@Test
	public void deletingAVertexKeepsAtLeastAValidShape() {
		// A point has no vertex to delete, and null comes back.
		assertNull(GeometryMath.deleteNode(p(1, 1), 0));

		Line line = line(0, 0, 1, 0, 2, 0);
		// A three-vertex line loses its middle vertex, and null signals that the removal went
		// through.
		assertNull(GeometryMath.deleteNode(line, 1));
		assertPoints(line.getPoints(), 0, 0, 2, 0);
		// two vertices: nothing is removed, the other vertex comes back
		assertEquals(p(2, 0), GeometryMath.deleteNode(line, 0));
		assertEquals(p(0, 0), GeometryMath.deleteNode(line, 1));
		assertEquals(2, line.getPointCount());

		Polygon square = new Polygon(line(0, 0, 1, 0, 1, 1, 0, 1), null);
		// A four-vertex ring can lose a vertex, again returning null.
		assertNull(GeometryMath.deleteNode(square, 3));
		assertPoints(square.getOuterRing().getPoints(), 0, 0, 1, 0, 1, 1);
		// a triangle loses a vertex only in the returned ring; the polygon keeps three
		Line left = (Line) GeometryMath.deleteNode(square, 0);
		assertPoints(left.getPoints(), 1, 0, 1, 1);
		assertEquals(3, square.getOuterRing().getPointCount());
	}

	@Test
	public void envelopeIsCentredOnThePointAtTheResolution() {
		// The arguments are the resolution, the width and height in pixels, and the centre: 100 *
		// 0.5 = 50 wide and 40 * 0.5 = 20 high give x 10 ± 25 and y 20 ± 10.
		Envelope e = GeometryHelper.createEnvelope(0.5, 100, 40, p(10, 20));
		assertEquals(-15, e.getXMin(), 0);
		assertEquals(10, e.getYMin(), 0);
		assertEquals(35, e.getXMax(), 0);
		assertEquals(30, e.getYMax(), 0);
	}
}
