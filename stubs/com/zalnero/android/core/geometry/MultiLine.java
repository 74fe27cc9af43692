/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.geometry;

public class MultiLine extends Geometry {
    private final Line[] lines;

    public MultiLine(Line[] lines) {
        this.lines = lines;
    }

    public int count() {
        return lines.length;
    }

    public Line getLine(int index) {
        return lines[index];
    }

    @Override
    void addTo(Envelope envelope) {
        for (Line line : lines) {
            line.addTo(envelope);
        }
    }
}
