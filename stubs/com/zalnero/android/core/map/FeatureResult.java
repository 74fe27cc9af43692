/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

import java.util.Iterator;
import java.util.List;

public class FeatureResult implements Iterable<Feature> {
    private final List<Feature> features;

    public FeatureResult(List<Feature> features) {
        this.features = features;
    }

    @Override
    public Iterator<Feature> iterator() {
        return features.iterator();
    }
}
