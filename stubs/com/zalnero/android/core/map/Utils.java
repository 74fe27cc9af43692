/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

import com.zalnero.android.core.symbol.Symbol;

public class Utils {
    /** A copy of the symbol in the given colour and alpha; the original is left as it is. */
    public static Symbol cloneSymbol(Symbol symbol, int color, int alpha) {
        Symbol copy = symbol.copy();
        copy.setColor((alpha << 24) | (color & 0xFFFFFF));
        return copy;
    }
}
