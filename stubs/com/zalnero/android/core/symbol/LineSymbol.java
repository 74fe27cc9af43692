/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

public abstract class LineSymbol extends Symbol {
    private final float width;

    protected LineSymbol(int color, float width) {
        super(color);
        this.width = width;
    }
}
