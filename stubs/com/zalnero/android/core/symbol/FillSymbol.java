/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

public abstract class FillSymbol extends Symbol {
    protected FillSymbol(int color) {
        super(color);
    }
}
