/*
 * Wraps a MapView so that a GraphicsControlManager sees touch and hover events before the map
 * does. Touch events the manager does not consume fall through to the standard MapOnTouchListener
 * handling. Hover events it does not consume are reported as unhandled.
 */
package com.zalnero.android.framework.map;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.zalnero.android.framework.control.GraphicsControl;
import com.zalnero.android.framework.control.GraphicsControlManager;
import com.zalnero.android.map.MapOnTouchListener;
import com.zalnero.android.map.MapView;

public class MapViewHelper {

    public MapView mapView;
    public GraphicsControlManager controlManager;
    private MapOnTouchListener mapOnTouchListener;

    public MapViewHelper(MapView m) {
        mapView = m;
        controlManager = new GraphicsControlManager(m);

        // The map's own gestures run only through super.onTouch, after every control has declined
        // the event.
        mapOnTouchListener = new MapOnTouchListener(mapView.getContext(), mapView) {
            @Override
            public boolean onTouch(MotionEvent e) {
                if (controlManager.onTouch(e))
                    return true;
                return super.onTouch(e);
            }
        };
        mapView.setOnTouchListener(mapOnTouchListener);

        // setOnHoverListener exists only from API level 14, so older devices get no hover routing
        // to the controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mapView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (controlManager.onHoverEvent(event))
                        return true;
                    return false;
                }
            });
        }
    }

    public void addControl(GraphicsControl control) {
        controlManager.addControl(control);
    }

    public void removeControl(GraphicsControl control) {
        controlManager.removeControl(control);
    }
}
