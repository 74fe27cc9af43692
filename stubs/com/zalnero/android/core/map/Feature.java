/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.symbol.Symbol;

import java.util.Map;

public interface Feature {
    long getId();

    Geometry getGeometry();

    Symbol getSymbol();

    Map<String, Object> getAttributes();
}
