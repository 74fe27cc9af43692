/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.map.Graphic;

/** Opens GraphicsLayer's protected query to the library's snapping code. */
public class protected_map {
    public static Graphic[] getGraphics(GraphicsLayer layer, Envelope box) {
        return layer.getGraphics(box);
    }
}
