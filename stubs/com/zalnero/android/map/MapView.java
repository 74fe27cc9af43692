/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import android.content.Context;
import android.view.View;

import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state and its layers. The view's centre shows the map's centre; screen y runs down and
 * map y up; the map is turned clockwise on screen by its rotation angle. Nothing is drawn, and
 * changes apply at once, animated or not.
 */
public class MapView extends View {
    private final List<Layer> layers = new ArrayList<Layer>();
    private final GraphicsLayer baseGraphicsLayer = new GraphicsLayer();
    private Point center = new Point(0, 0);
    private double resolution = 1;
    private float rotation;
    private SpatialReference spatialReference = SpatialReference.create(3857);

    public MapView(Context context) {
        super(context);
        baseGraphicsLayer.setMap(this);
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public void addLayer(Layer layer) {
        layer.setMap(this);
        layers.add(layer);
    }

    public void removeLayer(Layer layer) {
        layers.remove(layer);
    }

    public Layer getLayerById(int id) {
        for (Layer layer : layers) {
            if (layer.getId() == id) {
                return layer;
            }
        }
        return null;
    }

    /** The map's own graphics layer for controls; it is not one of getLayers(). */
    public GraphicsLayer getBaseGraphicsLayer() {
        return baseGraphicsLayer;
    }

    public Point toMapPoint(float x, float y) {
        double dx = (x - getWidth() / 2.0) * resolution;
        double dy = (getHeight() / 2.0 - y) * resolution;
        double a = Math.toRadians(rotation);
        return new Point(center.getX() + dx * Math.cos(a) - dy * Math.sin(a),
                center.getY() + dx * Math.sin(a) + dy * Math.cos(a));
    }

    public Point toScreenPoint(Point p) {
        double dx = (p.getX() - center.getX()) / resolution;
        double dy = (p.getY() - center.getY()) / resolution;
        double a = Math.toRadians(rotation);
        return new Point(getWidth() / 2.0 + dx * Math.cos(a) + dy * Math.sin(a),
                getHeight() / 2.0 + dx * Math.sin(a) - dy * Math.cos(a));
    }

    /** What the view shows. */
    public Polygon getExtent() {
        return new Polygon(new Line(new Point[] { toMapPoint(0, 0), toMapPoint(getWidth(), 0),
                toMapPoint(getWidth(), getHeight()), toMapPoint(0, getHeight()) }), null);
    }

    public Point getCenter() {
        return center.getCentroid();
    }

    public void setCenter(Point center, boolean animate) {
        this.center = center.getCentroid();
    }

    public float getRotationAngle() {
        return rotation;
    }

    public void setRotationAngle(double angle, boolean animate) {
        rotation = (float) angle;
    }

    /** Map units per pixel. */
    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    /** Map scale: the resolution over the width of one pixel of this display, in metres. */
    public double getScale() {
        return resolution * getResources().getDisplayMetrics().densityDpi / 0.0254;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public void setSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }
}
