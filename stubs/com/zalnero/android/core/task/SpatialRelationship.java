/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.task;

public enum SpatialRelationship {
    INTERSECTS
}
