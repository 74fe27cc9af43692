/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

/** How a graphic is drawn. The stand-in's renderer draws nothing, so a symbol only keeps its settings. */
public abstract class Symbol implements Cloneable {
    private int color;

    protected Symbol(int color) {
        this.color = color;
    }

    /** ARGB. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Symbol copy() {
        try {
            return (Symbol) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
