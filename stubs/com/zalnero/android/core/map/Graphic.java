/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

/** Holds its geometry by reference; its id is the one its layer or table gave it (-1 before). */
public class Graphic implements Feature {
    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;
    int id = -1;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, new HashMap<String, Object>());
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
        this.geometry = geometry;
        this.symbol = symbol;
        this.attributes = attributes;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
