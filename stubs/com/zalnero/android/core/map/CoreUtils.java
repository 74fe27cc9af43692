/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

import android.content.res.Resources;

public class CoreUtils {
    public static void setId(Graphic graphic, int id) {
        graphic.id = id;
    }

    /** Millimetres to pixels of this display, at its density in dots per inch. */
    public static int mmToPixel(double mm, int unused) {
        return (int) Math.round(mm / 25.4 * Resources.getSystem().getDisplayMetrics().densityDpi);
    }
}
