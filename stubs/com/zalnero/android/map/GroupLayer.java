/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {
    private final List<Layer> layers = new ArrayList<Layer>();

    public void addLayer(Layer layer) {
        layers.add(layer);
        layer.setMap(map);
    }

    public int count() {
        return layers.size();
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    @Override
    void setMap(MapView map) {
        super.setMap(map);
        for (Layer layer : layers) {
            layer.setMap(map);
        }
    }
}
