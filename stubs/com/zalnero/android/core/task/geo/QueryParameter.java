/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.task.geo;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.task.SpatialRelationship;

public class QueryParameter {
    private Geometry geometry;
    private SpatialRelationship relationship;
    private String[] outFields;

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setSpatialRelationship(SpatialRelationship relationship) {
        this.relationship = relationship;
    }

    public void setOutFields(String[] outFields) {
        this.outFields = outFields;
    }
}
