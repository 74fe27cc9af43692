/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

/** An axis-aligned rectangle; a new Envelope() is empty and contains nothing. */
public class Envelope extends Geometry {
    double xmin = Double.NaN;
    double ymin = Double.NaN;
    double xmax = Double.NaN;
    double ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public double getXMin() {
        return xmin;
    }

    public double getYMin() {
        return ymin;
    }

    public double getXMax() {
        return xmax;
    }

    public double getYMax() {
        return ymax;
    }

    public boolean contains(Point p) {
        return p.getX() >= xmin && p.getX() <= xmax && p.getY() >= ymin && p.getY() <= ymax;
    }

    void merge(double x, double y) {
        if (Double.isNaN(xmin)) {
            xmin = xmax = x;
            ymin = ymax = y;
        } else {
            xmin = Math.min(xmin, x);
            xmax = Math.max(xmax, x);
            ymin = Math.min(ymin, y);
            ymax = Math.max(ymax, y);
        }
    }

    @Override
    void addTo(Envelope envelope) {
        if (!Double.isNaN(xmin)) {
            envelope.merge(xmin, ymin);
            envelope.merge(xmax, ymax);
        }
    }
}
