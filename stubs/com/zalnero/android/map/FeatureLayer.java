/* Stand-in for the map engine, which can't be had here: only the members this library calls. */
package com.zalnero.android.map;

import android.graphics.Color;

import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.symbol.SimpleFillSymbol;
import com.zalnero.android.core.symbol.Symbol;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.core.task.geo.QueryParameter;

import java.util.ArrayList;
import java.util.List;

/** A layer that shows the features of a table. */
public class FeatureLayer extends Layer {
    private final GeoSqliteFeatureTable table;
    private boolean selectable = true;
    private Symbol selectionSymbol = new SimpleFillSymbol(Color.CYAN);

    public FeatureLayer(GeoSqliteFeatureTable table) {
        this.table = table;
    }

    public GeoSqliteFeatureTable getFeatureTable() {
        return table;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Symbol getSelectionSymbol() {
        return selectionSymbol;
    }

    /** At most max ids of the features within tolerance pixels of a screen point. */
    public long[] getFeatureIds(float x, float y, int tolerance, int max) {
        QueryParameter query = new QueryParameter();
        query.setGeometry(screenBox(x, y, tolerance));
        List<Long> ids = new ArrayList<Long>();
        for (Feature f : table.queryFeatures(query)) {
            if (ids.size() < max) {
                ids.add(f.getId());
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public Feature getFeature(long id) {
        return table.getFeature(id);
    }
}
