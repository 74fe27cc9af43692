/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum STYLE {
        CIRCLE, SQUARE
    }

    private final int size;
    private final STYLE style;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        super(color);
        this.size = size;
        this.style = style;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
