/*
 * Highlights map features picked by a single tap by drawing copies of their geometries into the
 * control's graphics layer. It keeps the source layer, the picked features and the ids of the
 * highlight graphics together as the current selection. onSingleTap scans the visible layers,
 * selectedSingleLayer hit-tests one layer, and selectFeatures replaces the current highlight after
 * notifying the listener; unselectFeatures is selectFeatures called with nulls. removeAll must
 * erase the old graphics through mSelectIds before the selection fields are overwritten. Pointer
 * down, move and up are not consumed, so only taps drive selection.
 */
package com.zalnero.android.framework.control;

import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.map.Utils;
import com.zalnero.android.core.symbol.Symbol;
import com.zalnero.android.framework.geometry.GeometryHelper;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.GroupLayer;
import com.zalnero.android.map.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * feature selection control, highlights the features picked on the map.
 * 
 */
public class FeatureSelect extends GraphicsControl {

    /**
     * selection type.
     */
    public enum SelectType {
        /**
         * select point type.
         */
        SELECT_POINT,
    }

    private SelectType selectType = SelectType.SELECT_POINT;
    private OnFeatureSelectedListener onSelectListener;

    /**
     * Ids returned by graphicsLayer.addGraphic for each highlight, in the same order as
     * mSrcSelectFeatures; removeAll uses them to erase the highlight.
     */
    private List<Integer> mSelectIds;
    private List<Feature> mSrcSelectFeatures;
    private Layer selectLayer;
    private static final String InnerFeatureId = "INNERFEATUREID";

    /*
     * 重载Control的setenabled方法,增加删除选中对象的功能
     * 
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling clears the selection first, so the highlight is removed and the listener is
        // told before the control stops taking events.
        if (!enabled) {
            unselectFeatures();
        }
        super.setEnabled(enabled);
    }

    /**
     * set selection type.
     * @param selectType selection type.
     */
    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
    }

    /**
     * set feature selected listener.
     * @param onFeatureSelectedListener feature selected listener.
     */
    public void setOnFeatureSelectedListener(
            OnFeatureSelectedListener onFeatureSelectedListener) {
        onSelectListener = onFeatureSelectedListener;
    }
    
    /**
     * select feature.
     * @param layer the selected feature's layer.
     * @param feature the selected feature.
     */
    public void selectFeature(Layer layer, Feature feature) {
        // The list is a new object, so a repeat call for the same feature gets past the reference
        // check in isEqual and is matched by comparing feature ids.
        List<Feature> features = new ArrayList<Feature>(1);
        features.add(feature);
        selectFeatures(layer, features);
    }

    /**
     * select features of layer.
     * @param layer the selected features' layer.
     * @param features the selected features.
     */
    public void selectFeatures(Layer layer, List<Feature> features) {
        // Skips all work, including listener callbacks, when the request matches the current
        // selection; unselectFeatures with nothing selected compares null with null and returns
        // here.
        boolean isEqual = isEqual(layer, features);
        if(isEqual){
            return;
        }
        // onSelectCancel gets the old layer and list, both null if nothing was selected, and then
        // onSelect gets the new ones, which are null when unselecting.
        if(onSelectListener != null){
            onSelectListener.onSelectCancel(selectLayer, mSrcSelectFeatures);
            onSelectListener.onSelect(layer, features);
        }
        // Must run before the fields below are replaced, because it reads the old mSelectIds to
        // delete the old highlight graphics.
        removeAll();
        
        selectLayer = layer;
        mSrcSelectFeatures = features;
        // An empty id list is stored even for an unselect, so a later removeAll finds a non-null
        // list and stops only because selectLayer is null.
        mSelectIds = new ArrayList<Integer>();
        
        if (layer == null) {
            return;
        }
        
        if(isEqual){
            return;
        }

        // A feature layer supplies one selection symbol that every highlight shares.
        if (selectLayer instanceof FeatureLayer) {
            FeatureLayer featureLayer = (FeatureLayer) selectLayer;
            Symbol symbol = featureLayer.getSelectionSymbol();
            for (Feature feature : mSrcSelectFeatures) {
                int id = graphicsLayer.addGraphic(new Graphic(feature
                        .getGeometry(), symbol));
                mSelectIds.add(id);
            }
        } else if (selectLayer instanceof GraphicsLayer) {
            // The selection color is split into an opaque color and a separate alpha: 0x80FF0000
            // gives color 0xFFFF0000 and alpha 0x80 (128). The & 0xFF drops the sign bits that >>
            // 24 copies in for negative ints.
            int color = ((GraphicsLayer) selectLayer).getSelectionColor()
                    | 0xFF000000;
            int alpha = (((GraphicsLayer) selectLayer).getSelectionColor() >> 24) & 0xFF;
            for (Feature feature : mSrcSelectFeatures) {
                // For graphics layers each highlight starts from the feature's own symbol, cloned
                // with the selection color and alpha, not from one shared symbol.
                Symbol symbol = Utils.cloneSymbol(feature.getSymbol(), color,
                        alpha);
                Graphic graphic = new Graphic(feature.getGeometry(), symbol);
                int id = graphicsLayer.addGraphic(graphic);
                mSelectIds.add(id);
            }
        }
    }

    /**
     * unselect the selected features.
     */
    public void unselectFeatures() {
        // Passing null for both makes selectFeatures notify the listener, remove the highlight and
        // store an empty selection; it does nothing when nothing is selected.
        selectFeatures(null, null);
    }

    /**
     * True only for the same layer object and either the same list object or lists of equal size
     * whose getId values match position by position; order counts, so [a, b] against [b, a] is a
     * change.
     */
    private boolean isEqual(Layer layer, List<Feature> features) {
        if (layer == selectLayer) {
            if (features == mSrcSelectFeatures) {
                return true;
            }
            if(features != null && mSrcSelectFeatures != null){
                if(mSrcSelectFeatures.size() == features.size()){
                    int count = mSrcSelectFeatures.size();
                    for(int i=0; i<count; i++){
                        if(mSrcSelectFeatures.get(i).getId() != features.get(i).getId()){
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With no previous highlight it nulls the selection fields and returns false; otherwise it
     * removes each stored graphic id and leaves the fields for the caller to overwrite.
     */
    private boolean removeAll() {
        if(mSelectIds == null || selectLayer == null){
            mSelectIds = null;
            mSrcSelectFeatures = null;
            selectLayer = null;
            return false;
        }
        
        for(int id : mSelectIds){
                graphicsLayer.removeGraphic(id);
        }
        
        return true;
    }

    /*
     * 选中点击位置的要素,未选中任何要素时取消当前选择
     * 
     */
    @Override
    public boolean onSingleTap(final MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // The tap is converted to map coordinates and an envelope is built around it from the
        // resolution and the sizes 20 and 20; the layer hit tests below use the screen x and y.
        Point point = mapView.toMapPoint(x, y);
        Envelope box = GeometryHelper.createEnvelope(
                mapView.getResolution(), 20, 20, point);
        List<Layer> layers = mapView.getLayers();
        // Walks the layer list from last to first and stops at the first layer with a hit, so a
        // feature in a later layer wins over one at the same spot in an earlier layer.
        for (int i = layers.size() - 1; i > -1; i--) {
            Layer layer = layers.get(i);
            if (layer.isVisible()) {
                // Group layers are opened one level deep, and their children are tested in forward
                // order.
                if (layer instanceof GroupLayer) {
                    for (int k = 0; k < ((GroupLayer) layer).count(); k++) {
                        if (selectedSingleLayer(((GroupLayer) layer).getLayer(k),
                                point, box, x, y)) {
                            return true;
                        }
                    }
                } else {
                    if (selectedSingleLayer(layer, point, box, x, y)) {
                        return true;
                    }
                }
            }
        }
        // A tap on empty space clears an existing selection and consumes the tap; with nothing
        // selected the tap is reported unhandled.
        if (selectLayer != null && mSrcSelectFeatures != null)
        {
            unselectFeatures();
            return true;
        }
        return false;
    }

    /**
     * Returns true only after something from this layer was selected, which tells onSingleTap to
     * stop searching.
     */
    protected boolean selectedSingleLayer(Layer layer, Point point,
            Envelope box, float x, float y) {
        if (layer instanceof FeatureLayer) {
            List<Feature> features = selectLocationLayer((FeatureLayer) layer,
                    point, box, x, y);
            if (features != null) {
                selectFeatures(layer, features);
                return true;
            }
        } else if (layer instanceof GraphicsLayer) {
            // This local shadows the inherited graphicsLayer field inside this branch, so the
            // selection is keyed to the tapped layer while highlights still go to the field's
            // layer.
            GraphicsLayer graphicsLayer = (GraphicsLayer) layer;
            if (!graphicsLayer.isSelectable()) {
                return false;
            }
            // Hit-tests the screen point with a tolerance of 30, and every graphic returned
            // becomes part of the selection.
            int[] ids = graphicsLayer.getGraphicIds(x, y, 30);
            if (ids != null && ids.length > 0) {
                ArrayList<Feature> graphics = new ArrayList<Feature>(ids.length);
                for (int j = 0; j < ids.length; j++) {
                    graphics.add(graphicsLayer.getGraphic(ids[j]));
                }
                selectFeatures(graphicsLayer, graphics);
                return true;
            }
        }
        return false;
    }

    private List<Feature> selectLocationLayer(FeatureLayer layer, Point point,
            Envelope box, float x, float y) {
        // Returns null rather than an empty list, both for a non-selectable layer and for no hits;
        // this is how selectedSingleLayer detects a miss.
        if (!layer.isSelectable()) {
            return null;
        }
        long[] ids = layer.getFeatureIds(x, y, 30, 1);
        List<Feature> retFeatures = new ArrayList<Feature>();

        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                Feature selectFeature = layer.getFeature(ids[i]);
                retFeatures.add(selectFeature);
            }
        }

        return retFeatures.size() > 0 ? retFeatures : null;
    }

    /**
     * Pointer down, move and up always return false, so this control never reports drags as
     * handled.
     */
    @Override
    public boolean onSinglePointerDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSinglePointerMove(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSinglePointerUp(MotionEvent e) {
        return false;
    }
}
