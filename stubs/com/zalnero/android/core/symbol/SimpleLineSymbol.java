/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

public class SimpleLineSymbol extends LineSymbol {
    public enum STYLE {
        SOLID, DASH
    }

    private final STYLE style;

    public SimpleLineSymbol(int color, float width) {
        this(color, width, STYLE.SOLID);
    }

    public SimpleLineSymbol(int color, float width, STYLE style) {
        super(color, width);
        this.style = style;
    }
}
