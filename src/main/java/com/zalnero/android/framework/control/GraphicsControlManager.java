/*
 * Keeps the controls attached to one MapView, gives each a graphics layer and the map, and passes
 * touch and hover events to them. onTouch and onHoverEvent send each event to every visible,
 * enabled control in list order and OR the results, so a control that handles an event does not
 * stop later ones from seeing it. Taps are worked out here and not by the controls: a short touch
 * that barely moves becomes onSingleTap, and a secondary-button press followed by its release
 * becomes onHoverSigleTap. mDX and mDY hold the press position for both paths.
 */
package com.zalnero.android.framework.control;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalnero.android.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * graphic control manager, it manage graphic selecting,drawing.
 * 
 */
public class GraphicsControlManager {

	// control list,manage all controls.
	private List<GraphicsControl> Controls;
	private MapView mapView;

	/**
	 * Screen position of the last press, recorded on ACTION_DOWN in onTouch and by the first
	 * secondary-button event in onHoverEvent.
	 */
	private float mDX;
	private float mDY;
	private long mDownTime;
	/**
	 * 1 while a secondary-button press waits for its release, 0 otherwise.
	 */
	private int mDownTag;
	/**
	 * A squared distance, so taps compare dx*dx + dy*dy with it without a square root: 1600 means
	 * under 40 pixels.
	 */
	private int mDistPower;
	private int mClickTime;

	/**
	 * contruct.
	 * 
	 * @param mapView
	 *            The root view instance,generally be the MapView instance.
	 */
	public GraphicsControlManager(MapView mapView) {
		this.mapView = mapView;
		Controls = new ArrayList<GraphicsControl>();
		mDistPower = 40 * 40;
		mClickTime = ViewConfiguration.getTapTimeout();
	}

	/**
	 * add control.
	 * 
	 * @param control
	 *            instance of control to add.
	 */
	public void addControl(GraphicsControl control) {
		// Controls whose layers have the same id share that layer, so it is added to the map only
		// once; a control without a layer draws on the map's base graphics layer.
		if (control.getGraphicsLayer() != null) {
			if (mapView.getLayerById(control.getGraphicsLayer().getId()) == null) {
				// 这个判断很重要，判断了control是否属于同一个图层，必须用id
				mapView.addLayer(control.getGraphicsLayer());
			}
		} else {
			control.setGraphicsLayer(mapView.getBaseGraphicsLayer());
		}
		// The list does not check for duplicates, so a control added twice gets each event twice.
		control.setMapView(mapView);
		Controls.add(control);
	}

	/**
	 * remove control.
	 * 
	 * @param control
	 *            instance of control to remove.
	 */
	public void removeControl(GraphicsControl control) {
		// Disabling first lets the control clear what it shows, as FeatureSelect does by
		// unselecting, before it leaves the list.
		control.setEnabled(false);
		control.setVisible(false);
		Controls.remove(control);
		// 移除对象之后,判断图层上是否存在其它对象,如无,则移除图层.
		// 基本图层不移除
		if (control.getGraphicsLayer().getId() != mapView.getBaseGraphicsLayer().getId()) {
			boolean useFlg = false;
			for (GraphicsControl tmp : Controls) {
				// 也是用id来判断,不能用对象来判断
				if (tmp.getGraphicsLayer().getId() == control.getGraphicsLayer().getId()) {
					useFlg = true;
					break;
				}
			}
			if (!useFlg) {
				mapView.removeLayer(control.getGraphicsLayer());
			}
		}
	}

	/**
	 * on touch event.
	 * 
	 * @return event is handled or not.
	 */
	public boolean onTouch(final MotionEvent e) {
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		final int pointerCount = e.getPointerCount();
		// Events with more than one pointer are reported unhandled and reach no control.
		if (pointerCount > 1) {
			return false;
		}

		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDX = e.getX(0);
			mDY = e.getY(0);

			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {
					// The |= does not short-circuit, so every enabled control gets the event even
					// after one returns true.
					handled |= control.onSinglePointerDown(e);
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {
					handled |= control.onSinglePointerMove(e);
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {								
					handled |= control.onSinglePointerUp(e);											
				}
			}			

			// a short press that barely moved counts as a tap
			if ((e.getEventTime() - e.getDownTime()) < mClickTime) {
				// Taps are sent after onSinglePointerUp and need an up within the system tap
				// timeout: moving 30 and 30 pixels gives 900 + 900 = 1800, which is not below
				// 1600, so there is no tap, while 20 and 20 gives 800 and is a tap.
				float dx = e.getX(0) - mDX;
				float dy = e.getY(0) - mDY;
				if ((dx * dx + dy * dy) < mDistPower) {
					for (int i = 0; i < Controls.size(); i++) {
						final GraphicsControl control = Controls.get(i);
						if (control.isVisible() && control.isEnabled()) {
							handled |= control.onSingleTap(e);
						}
					}

				}
			}
			break;
		}
		return handled;
	}

	/**
	 * on hover event.
	 * 
	 * @return event is handled or not.
	 */
	public boolean onHoverEvent(final MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_HOVER_MOVE:
			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {
					handled |= control.onHoverMove(event);
				}
			}
			break;

		case MotionEvent.ACTION_HOVER_ENTER:			
			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {
					handled |= control.onHoverEnter(event);
				}
			}
			// Entering or leaving hover drops any pending secondary-button press.
			mDownTag=0;
			mDownTime=0;
			break;

		case MotionEvent.ACTION_HOVER_EXIT:
			for (int i = 0; i < Controls.size(); i++) {
				final GraphicsControl control = Controls.get(i);
				if (control.isVisible() && control.isEnabled()) {
					handled |= control.onHoverExit(event);
				}
			}
			mDownTag=0;
			mDownTime=0;
			break;
		}

		// secondary button press and release close together is treated as a hover tap
		if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
			// Only the first event with exactly the secondary button held records the press; if
			// any other button is also held the state differs, and that counts as a release.
			if (mDownTag == 0) {
				mDX = event.getX();
				mDY = event.getY();
				mDownTime = event.getEventTime();
				mDownTag = 1;
			}
		} else {
			if (mDownTag != 1) {
				mDownTag = 0;
			} else {
				mDownTag = 0;
				// The release counts as a tap within the tap timeout plus 500 ms and under twice
				// the squared limit, 3200, which is about 56.6 pixels of travel.
				if (event.getEventTime() - mDownTime < (mClickTime + 500)) {
					float dx = event.getX() - mDX;
					float dy = event.getY() - mDY;
					if ((dx * dx + dy * dy) < mDistPower * 2) {
						for (int i = 0; i < Controls.size(); i++) {
							final GraphicsControl control = Controls.get(i);
							if (control.isVisible() && control.isEnabled()) {
								handled |= control.onHoverSigleTap(event);
							}
						}
					}
				}
			}
		}

		return handled;
	}

}
