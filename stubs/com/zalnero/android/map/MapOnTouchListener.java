/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** The map's own touch handling. The stand-in has no gestures of its own and takes no event. */
public class MapOnTouchListener implements View.OnTouchListener {
    private final MapView mapView;

    public MapOnTouchListener(Context context, MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouch(event);
    }

    public boolean onTouch(MotionEvent event) {
        return false;
    }
}
