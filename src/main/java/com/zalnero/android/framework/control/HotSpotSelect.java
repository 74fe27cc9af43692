/*
 * Tap-selection control that picks one feature from hotspot layers and keeps it as the current
 * selection. onSingleTap walks the map's visible layers from the end of the list to the start,
 * also looking into hotspot layers inside visible group layers, and selects the first hit. A tap
 * that hits nothing clears an existing selection. setSelect ignores a repeat of the current
 * selection. Otherwise it notifies the listener, then stores the layer, the source features and
 * graphic copies of them. Pointer down, move and up are never consumed.
 */
package com.zalnero.android.framework.control;

import android.view.MotionEvent;

import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.map.GroupLayer;
import com.zalnero.android.map.HotSpotLayer;
import com.zalnero.android.map.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * 只针对含有热点信息图的选取控件（该控件只能针对含有热点信息的图层有效）
 * 
 */
public class HotSpotSelect extends GraphicsControl {
	private OnFeatureSelectedListener mSelectListener = null;
	/**
	 * Features exactly as passed to setSelect; used for the equality check and as the cancel
	 * payload.
	 */
	private List<Feature> mSrcSelectFeatures = null;
	/**
	 * Copies carrying geometry and attributes but no symbol.
	 */
	private List<Graphic> mSelectGraphics = null;
	/**
	 * Null means nothing is selected, which decides whether an empty tap clears.
	 */
	private Layer mSelectLayer = null;

	@Override
	public boolean onSingleTap(MotionEvent e) {

		float ex = e.getX();
		float ey = e.getY();
		List<Layer> layers = mapView.getLayers();
		for (int i = layers.size() - 1; i > -1; i--) {
			Layer item = layers.get(i);
			if (!item.isVisible()) {
				continue;
			}
			if (item instanceof GroupLayer) {
				for (int k = 0; k < ((GroupLayer) item).count(); k++) {
					Layer subItem = ((GroupLayer) item).getLayer(k);
					if (!subItem.isVisible()) {
						continue;
					}
					if (subItem instanceof HotSpotLayer) {
						// Screen coordinates and a tolerance of 30 are passed; only the first
						// returned hotspot is used.
						List<Object> sobjs = ((HotSpotLayer) subItem)
								.getHotSpots(ex, ey, 30);
						if (sobjs != null && sobjs.size() > 0) {
							List<Feature> list = new ArrayList<Feature>(1);
							list.add((Graphic) sobjs.get(0));
							// The group layer, not the sub-layer that was hit, becomes the
							// selected layer.
							setSelect(item, list);
							return true;
						}
					}
				}
			} else if (item instanceof HotSpotLayer) {
				List<Object> sobjs = ((HotSpotLayer) item).getHotSpots(ex, ey,
						30);
				if (sobjs != null && sobjs.size() > 0) {
					List<Feature> list = new ArrayList<Feature>(1);
					list.add((Feature) sobjs.get(0));
					setSelect(item, list);
					return true;
				}
			}
		}

		// Consumes the empty tap only when there was a selection to clear.
		if (mSelectLayer != null) {
			setUnSelect();
			return true;
		}
		return false;
	}

	public void setSelect(Layer layer, List<Feature> graphics) {
		// 判断取消
		boolean isEqual = isEqual(layer, graphics);
		if (isEqual) {
			return;
		}

		// 回调通知
		if (mSelectListener != null) {
			// Cancel for the previous selection (null layer and list on the first selection) fires
			// before onSelect; when clearing, onSelect receives nulls.
			mSelectListener.onSelectCancel(mSelectLayer, mSrcSelectFeatures);
			mSelectListener.onSelect(layer, graphics);
		}

		mSelectLayer = layer;
		mSrcSelectFeatures = graphics;
		mSelectGraphics = setSelectFeatures(graphics);
	}

	private List<Graphic> setSelectFeatures(List<Feature> features) {
		if (features == null) {
			return null;
		}

		// 默认设置可以选择的要素
		List<Graphic> selectGraps = new ArrayList<Graphic>(features.size());
		for (int i = 0; i < features.size(); i++) {
			Feature fea = features.get(i);
			// The symbol is null, so only geometry and attributes are kept.
			selectGraps.add(new Graphic(fea.getGeometry(), null, fea
					.getAttributes()));
		}
		return selectGraps;
	}

	private boolean isEqual(Layer layer, List<Feature> graphics) {
		// Equal when the layer is the same object and either the list is the same reference or ids
		// match in order, e.g. a new list holding a feature with id 5 equals the stored one with
		// id 5; null with null also matches.
		if (layer == mSelectLayer) {
			if (graphics == mSrcSelectFeatures) {
				return true;
			} else if (graphics != null && mSrcSelectFeatures != null
					&& mSrcSelectFeatures.size() == graphics.size()) {
				int size = mSrcSelectFeatures.size();
				for (int i = 0; i < size; i++) {
					if (mSrcSelectFeatures.get(i).getId() != graphics.get(i)
							.getId()) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	public void setOnFeatureSelectedListener(
			OnFeatureSelectedListener listener) {
		mSelectListener = listener;
	}

	public void setUnSelect() {
		// A second call does nothing, because isEqual matches the stored nulls.
		setSelect(null, null);
	}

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
