/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

public class TextSymbol extends MarkerSymbol {
    private final int size;
    private final String text;
    private final Alignment alignment;

    public TextSymbol(int size, String text, int color, Alignment alignment) {
        super(color);
        this.size = size;
        this.text = text;
        this.alignment = alignment;
    }
}
