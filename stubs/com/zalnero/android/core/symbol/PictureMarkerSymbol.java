/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.symbol;

import android.graphics.Bitmap;

public class PictureMarkerSymbol extends MarkerSymbol {
    private final Bitmap bitmap;
    private final Alignment alignment;
    private boolean billboard;

    public PictureMarkerSymbol(Bitmap bitmap, Alignment alignment) {
        super(0xFF000000);
        this.bitmap = bitmap;
        this.alignment = alignment;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBillboardDisplay(boolean billboard) {
        this.billboard = billboard;
    }
}
