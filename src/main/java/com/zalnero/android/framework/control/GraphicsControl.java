package com.zalnero.android.framework.control;

import android.view.MotionEvent;

import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.MapView;

/**
 * Base of every map control. GraphicsControlManager routes single-pointer and hover events to the
 * visible, enabled controls. A new control is visible and enabled and has no layer of its own, so
 * GraphicsControlManager.addControl gives it the map's base graphics layer.
 */
public abstract class GraphicsControl {

	/**
	 * Null until setMapView is called.
	 */
	protected MapView mapView;
	protected GraphicsLayer graphicsLayer;
	protected boolean visible = true;
	/**
	 * GraphicsControlManager.removeControl sets both this and visible to false, after which the
	 * control gets no events.
	 */
	private boolean enabled = true;

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public GraphicsLayer getGraphicsLayer() {
		return graphicsLayer;
	}

	/**
	 * Call this before GraphicsControlManager.addControl. A control that still has no layer then
	 * is given the map's base graphics layer.
	 */
	public void setGraphicsLayer(GraphicsLayer graphicsLayer) {
		this.graphicsLayer = graphicsLayer;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public abstract boolean onSinglePointerDown(MotionEvent e);

	public abstract boolean onSinglePointerMove(MotionEvent e);

	public abstract boolean onSinglePointerUp(MotionEvent e);

	public abstract boolean onSingleTap(MotionEvent e);

	/**
	 * The hover handlers are optional; by default they do nothing and return false.
	 */
	protected boolean onHoverEnter(MotionEvent event) {
		return false;
	}

	protected boolean onHoverMove(MotionEvent event) {
		return false;
	}

	protected boolean onHoverExit(MotionEvent event) {
		return false;
	}

	protected boolean onHoverSigleTap(MotionEvent event) {
		return false;
	}
}
