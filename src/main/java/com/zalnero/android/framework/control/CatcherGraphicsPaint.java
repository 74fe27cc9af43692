/*
 * Adds vertex snapping to the graphics painter, for both touch drags and hover input. Mode 2 is
 * entered by a touch press on the current node, or by a hover tap that leaves a node current. In
 * mode 2, each move runs catcherEvent to pull the point onto a nearby Catcher vertex, keep a
 * marker graphic on it, and shift the node by the change since the last position. The Catcher is
 * filled on a node press or on hover entry, and emptied on release or hover exit. A hover exit
 * during a drag commits the drag and stores mode -2, so the next hover entry resumes it.
 */
package com.zalnero.android.framework.control;

import android.graphics.Color;
import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.MarkerSymbol;
import com.zalnero.android.core.symbol.SimpleLineSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol.STYLE;
import com.zalnero.android.map.Layer;

import java.util.ArrayList;

public class CatcherGraphicsPaint extends GraphicsPaint implements
		ICatcherControl
{
	private Catcher mCatcher = new Catcher();
	private Point mCatcherPoint;
	private int mCatcherId = -1;
	private MarkerSymbol mPointSymbol;

	private boolean isEnableCat;

	public CatcherGraphicsPaint()
	{
		SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(Color.TRANSPARENT,
				45, STYLE.SQUARE);
		symbol.setOutline(new SimpleLineSymbol(Color.RED, 3));
		mPointSymbol = symbol;
		isEnableCat = true;
	}

	@Override
	public void setGeometryType(Geometry.Type geometryType)
	{
		super.setGeometryType(geometryType);
		// The Catcher's layers are refreshed from the map each time the geometry type is set. With
		// no map view, the previous list is kept.
		if (null != mapView)
		{
			ArrayList<Layer> layers = new ArrayList<Layer>();
			layers.addAll(mapView.getLayers());
			mCatcher.setLayers(layers);
		}
	}

	@Override
	public boolean onSinglePointerDown(MotionEvent e)
	{
		mode = 0;
		if (drawEditGraphic.getUid() == -1)
		{
			mode = -1;
			return false;
		}

		// 判断单击位置是否在current节点上
		Point mp = mapView.toMapPoint(e.getX(0), e.getY(0));
		double powerDistance = mapView.getResolution() * pointSize;
		powerDistance *= powerDistance;
		// Only a press on the current node starts a drag. A press anywhere else returns false with
		// mode 0.
		if (drawEditGraphic.hitCurrentNode(mp, powerDistance))
		{
			mp = drawEditGraphic.getCurrentNode().getGeometry().getCentroid();
			mode = 2; // 记录鼠标按下的状态，下次move中会用到
			mDownPoint = new Point(mp.getX(), mp.getY());
			mMovePoint = mp.getCentroid();
			
			// 加载捕捉矢量
			if (isEnableCat)
			{
				Envelope env = new Envelope();
				mapView.getExtent().getOuterRing().queryEnvelope(env);
				// Snap targets are loaded once per drag from the whole visible extent.
				mCatcher.loadCatcher(env, mapView.getResolution());
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onSinglePointerMove(MotionEvent e)
	{
		if (mode == 2)
		{
			Point mp = mapView.toMapPoint(e.getX(0), e.getY(0));

			// 捕捉图形
			catcherEvent(mp);

			// 移动节点
			Point offPoint = new Point(mp.getX() - mMovePoint.getX(), mp.getY()
					- mMovePoint.getY());
			// catcherEvent has already overwritten mp with the snapped vertex, so the offset
			// points to the snap target.
			drawEditGraphic.moveNode(offPoint);
			mMovePoint.setXY(mp.getX(), mp.getY());
			return true;
		}

		return false;
	}

	@Override
	public boolean onSinglePointerUp(MotionEvent e)
	{
		cancelCatcher();
		mCatcher.clear();
		return super.onSinglePointerUp(e);
	}

	@Override
	public boolean onSingleTap(MotionEvent e)
	{
		return super.onSingleTap(e);
	}

	private void cancelCatcher()
	{
		if (this.mCatcherId != -1)
		{
			this.graphicsLayer.removeGraphic(mCatcherId);
			mCatcherId = -1;
			mCatcherPoint = null;
		}
	}

	@Override
	public boolean enableCatcher()
	{
		return isEnableCat;
	}

	@Override
	public void setEnableCatcher(boolean value)
	{
		this.isEnableCat = value;
	}

	@Override
	public MarkerSymbol getCatcherSymbol()
	{
		return mPointSymbol;
	}

	@Override
	public void setCatcherSymbol(MarkerSymbol symbol)
	{
		this.mPointSymbol = symbol;
	}

	// 悬浮事件
	@Override
	protected boolean onHoverEnter(MotionEvent event)
	{
		// A returning hover resumes a drag paused by onHoverExit, turning -2 into 2. Any other
		// mode starts idle at 0.
		mode = (mode == -2 ? 2 : 0);
		if (isEnableCat)
		{
			Envelope env = new Envelope();
			mapView.getExtent().getOuterRing().queryEnvelope(env);
			// The catch list is refilled on every hover entry, because onHoverExit empties it.
			mCatcher.loadCatcher(env, mapView.getResolution());
		}
		return true;
	}

	// 悬浮事件
	@Override
	protected boolean onHoverMove(MotionEvent event)
	{
		// Snapping runs on every hover move, so the marker follows the cursor even when no node is
		// being dragged. The node itself is moved only in mode 2.
		Point mp = mapView.toMapPoint(event.getX(), event.getY());

		// 捕捉事件
		catcherEvent(mp);

		if (mode == 2)
		{
			Point offPoint = new Point(mp.getX() - mMovePoint.getX(), mp.getY()
					- mMovePoint.getY());
			drawEditGraphic.moveNode(offPoint);
			mMovePoint.setXY(mp.getX(), mp.getY());
			return true;
		}
		else
		{
			// Outside a drag, the original event goes to the base handler, not the snapped point.
			return super.onHoverMove(event);
		}
	}

	// 悬浮事件
	@Override
	protected boolean onHoverExit(MotionEvent event)
	{
		// The marker and catch list are dropped whenever the pointer leaves hover range, whatever
		// the mode.
		cancelCatcher();
		mCatcher.clear();

		if (mode == 2)
		{
			// 结束节点编辑
			super.onSinglePointerUp(event);
			// A resumed drag starts where the committed part ended.
			mDownPoint = mMovePoint.getCentroid();
		}

		// A drag interrupted by leaving hover range is remembered as -2, and any other mode resets
		// to 0.
		mode = (mode == 2 ? -2 : 0);
		return true;
	}

	// 悬浮事件
	@Override
	protected boolean onHoverSigleTap(MotionEvent event)
	{
		// In mode 2, a tap ends the drag through the base release handling. In mode -2, the tap is
		// consumed without effect.
		if (this.mode == 2)
		{
			super.onSinglePointerUp(event);
			mode = 0;
		}
		else if (this.mode == 0)
		{
			// 捕捉事件
			Point mp = mapView.toMapPoint(event.getX(), event.getY());
			// The tap point is snapped before singleTap sees it, so a new node can land exactly on
			// a nearby vertex.
			catcherEvent(mp);

			// 编辑事件
			int tapResult = singleTap(mp);

			// 是否处于编辑状态
			if (tapResult != 1)
			{
				// A tap result other than 1 is taken to leave a current node, whose position
				// becomes the start of a hover drag in mode 2.
				mDownPoint = drawEditGraphic.getCurrentNode().getGeometry()
						.getCentroid();
				mMovePoint = mDownPoint.getCentroid();
				mode = 2;
			}
		}
		return true;
	}

	// 捕捉事件
	private boolean catcherEvent(Point outPoint)
	{
		// Mutates outPoint in place so callers see the snapped coordinates, and returns whether a
		// snap happened. A new marker is added on the first hit, moved only when the target vertex
		// changes, and removed on a miss.
		Point cPoint = mCatcher.hitCatcher(outPoint);
		if (null != cPoint)
		{
			outPoint.setXY(cPoint.getX(), cPoint.getY());
			if (mCatcherId == -1)
			{
				mCatcherPoint = cPoint;
				mCatcherId = graphicsLayer.addGraphic(new Graphic(cPoint,
						mPointSymbol));
			}
			else if (mCatcherPoint.getX() != cPoint.getX()
					|| mCatcherPoint.getY() != cPoint.getY())
			{
				mCatcherPoint = cPoint;
				graphicsLayer.updateGraphic(mCatcherId, cPoint);
			}
		}
		else
		{
			cancelCatcher();
		}
		return null != cPoint;
	}

}
