/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map.ags;

import com.zalnero.android.core.map.CallBackListener;
import com.zalnero.android.core.map.FeatureEditResult;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.map.GraphicsLayer;

/**
 * Stands in for a layer served by a feature service: its features are its own graphics, and
 * edits are applied to them here instead of being sent to a server.
 */
public class ArcGISFeatureLayer extends GraphicsLayer {

    /** Applies the edits and calls back with the results for {adds, updates, deletes}. */
    public void applyEdits(Graphic[] adds, Graphic[] updates, Graphic[] deletes,
            CallBackListener<FeatureEditResult[][]> callback) {
        FeatureEditResult[][] results = new FeatureEditResult[3][];
        try {
            results[0] = new FeatureEditResult[adds == null ? 0 : adds.length];
            for (int i = 0; i < results[0].length; i++) {
                results[0][i] = new FeatureEditResult(true, addGraphic(adds[i]));
            }
            results[1] = new FeatureEditResult[updates == null ? 0 : updates.length];
            for (int i = 0; i < results[1].length; i++) {
                int id = (int) updates[i].getId();
                boolean found = getGraphic(id) != null;
                updateGraphic(id, updates[i]);
                results[1][i] = new FeatureEditResult(found, id);
            }
            results[2] = new FeatureEditResult[deletes == null ? 0 : deletes.length];
            for (int i = 0; i < results[2].length; i++) {
                int id = (int) deletes[i].getId();
                boolean found = getGraphic(id) != null;
                removeGraphic(id);
                results[2][i] = new FeatureEditResult(found, id);
            }
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onCallBack(results);
    }
}
