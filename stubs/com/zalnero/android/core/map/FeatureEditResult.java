/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.core.map;

public class FeatureEditResult {
    private final boolean success;
    private final int objectId;

    public FeatureEditResult(boolean success, int objectId) {
        this.success = success;
        this.objectId = objectId;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getObjectId() {
        return objectId;
    }
}
