/*
 * Selection callback pair: onSelect gets the new layer and features, and onSelectCancel gets the
 * replaced ones; either argument may be null.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.map.Feature;
import com.zalnero.android.map.Layer;

import java.util.List;

/**
 * 
 * 功能：(要素选取监听接口)
 * 
 */
public interface OnFeatureSelectedListener {

	public void onSelect(Layer layer, List<Feature> selected);

	public void onSelectCancel(Layer layer, List<Feature> cansel);

}
