/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.table;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.map.CoreUtils;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.FeatureResult;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.task.geo.QueryParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A local feature table, kept in memory: features by id, in the order they were added. */
public class GeoSqliteFeatureTable {
    private final Map<Long, Feature> features = new LinkedHashMap<Long, Feature>();
    private int nextId = 1;

    /** Adds a feature and returns the id the table gave it. */
    public synchronized long addFeature(Geometry geometry, Map<String, Object> attributes) {
        Graphic feature = new Graphic(geometry, null, attributes);
        CoreUtils.setId(feature, nextId);
        features.put((long) nextId, feature);
        return nextId++;
    }

    public synchronized Feature getFeature(long id) {
        return features.get(id);
    }

    /** The features whose geometry intersects the query's envelope. */
    public synchronized FeatureResult queryFeatures(QueryParameter query) {
        Envelope box = new Envelope();
        query.getGeometry().queryEnvelope(box);
        List<Feature> hits = new ArrayList<Feature>();
        for (Feature f : features.values()) {
            if (GeometryEngine.intersect(f.getGeometry(), box)) {
                hits.add(f);
            }
        }
        return new FeatureResult(hits);
    }

    /** Replaces the geometry of feature id, keeping its attributes. */
    public synchronized void updateFeature(int id, Geometry geometry) {
        Feature old = features.get((long) id);
        if (old == null) {
            throw new IllegalArgumentException("no feature " + id);
        }
        Graphic feature = new Graphic(geometry, null, old.getAttributes());
        CoreUtils.setId(feature, id);
        features.put((long) id, feature);
    }
}
