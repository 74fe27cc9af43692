/*
 * Builds a 400 x 400 map holding two road lines, attaches a snapping polygon-drawing control
 * through MapViewHelper, and then replays synthetic touches on the view. The listener prints the
 * vertices of the first reported graphic after each update. Every gesture takes its down time from
 * the shared clock field, so consecutive gestures begin 1000 ms apart. The taps land on the map
 * points (-100, 100), (100, 100) and (0, -100). A drag then moves the third vertex near a road
 * end, and an undo follows.
 */
package com.zalnero.android.framework.example;

import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.framework.control.CatcherGraphicsPaint;
import com.zalnero.android.framework.control.OnGeometryUpdatedListener;
import com.zalnero.android.framework.map.MapViewHelper;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Draws a polygon with snapping as an app would, Robolectric being the Android host: a 400 x 400
 * map at 1 m a pixel centred on (0, 0), so the screen point (x, y) is the map point
 * (x - 200, 200 - y). It prints the polygon's vertices after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawPolygonExample {
    /**
     * Set at the start of run and read by touch, so touch must not be called before run assigns
     * it.
     */
    private MapView map;
    /**
     * Each gesture adds 1000 before using the value, so the first tap goes down at 2000 ms.
     */
    private long clock = 1000;

    @Test
    public void run() {
        map = new MapView(RuntimeEnvironment.getApplication());
        // Gives the view the bounds that the screen-to-map mapping in the class comment relies on.
        map.layout(0, 0, 400, 400);
        GeoSqliteFeatureTable roads = new GeoSqliteFeatureTable();
        // A horizontal road at y = -50; its end (150, -50) lies at the screen point (350, 250).
        roads.addFeature(new Line(new Point[] { new Point(-150, -50), new Point(150, -50) }), null);
        // A vertical road at x = 100, which crosses the first road at (100, -50).
        roads.addFeature(new Line(new Point[] { new Point(100, 150), new Point(100, -150) }), null);
        map.addLayer(new FeatureLayer(roads));

        MapViewHelper helper = new MapViewHelper(map);
        CatcherGraphicsPaint paint = new CatcherGraphicsPaint();
        helper.addControl(paint);
        paint.setGeometryType(Geometry.Type.POLYGON);
        paint.setOnGeometryUpdatedListener(new OnGeometryUpdatedListener() {
            public void onGeometryUpdate(List<Graphic> graphics) {
                // A null first graphic yields a null geometry, which then prints as "null".
                Geometry g = graphics.get(0) == null ? null : graphics.get(0).getGeometry();
                // Lines are checked as well as polygons because the shape can be reported as a
                // line before it has enough vertices; any other value, such as a point or null,
                // prints as it is.
                Object vertices = g instanceof Polygon ? Arrays.asList(((Polygon) g).getOuterRing().getPoints())
                        : g instanceof Line ? Arrays.asList(((Line) g).getPoints()) : g;
                System.out.println("  vertices: " + vertices);
            }

            // The vertex-level callbacks are not needed to print the shape, so they are left
            // empty.
            public void onGeometryMove(List<Graphic> graphics) {
            }

            public void onVertexAdd(Graphic g, int i, int j, int k, int m) {
            }

            public void onVertexMove(Graphic g, int i, int j, int k, int m) {
            }

            public void onVertexDelete(Graphic g, int i, int j, int k, int m) {
            }
        });

        System.out.println("tap (100, 100)");
        tap(100, 100);
        System.out.println("tap (300, 100)");
        tap(300, 100);
        System.out.println("tap (200, 300)");
        tap(200, 300);
        // The screen point (345, 245) is the map point (145, -45), about 7 m from the road end
        // (150, -50).
        System.out.println("drag the last vertex from (200, 300) to (345, 245), near the end (150, -50) of a road");
        // All four events of the drag share this down time, as MotionEvent expects within one
        // gesture.
        long down = clock += 1000;
        touch(down, down, MotionEvent.ACTION_DOWN, 200, 300);
        // The halfway point (280, 270) is the map point (80, -70).
        touch(down, down + 100, MotionEvent.ACTION_MOVE, 280, 270);
        touch(down, down + 200, MotionEvent.ACTION_MOVE, 345, 245);
        touch(down, down + 300, MotionEvent.ACTION_UP, 345, 245);
        System.out.println("undo");
        // Undo reports the restored shape through onGeometryUpdate, so one more vertices line is
        // printed.
        paint.undo();
    }

    /**
     * A down and an up at the same spot 20 ms apart, which is short enough and close enough to
     * count as a tap.
     */
    private void tap(float x, float y) {
        long down = clock += 1000;
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, down + 20, MotionEvent.ACTION_UP, x, y);
    }

    private void touch(long down, long at, int action, float x, float y) {
        // The final 0 is the meta state, so no modifier keys are held.
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        map.dispatchTouchEvent(event);
        // The event goes back to Android's pool once the view has handled it, and must not be used
        // after this call.
        event.recycle();
    }
}
