/*
 * Extends the feature editor so that a dragged vertex snaps to nearby vertices of visible layers,
 * and adds a long-press move of the whole geometry. A press on the current node starts a node drag
 * (mode 2) and loads the Catcher from the current map extent. Each move then asks the Catcher for
 * a snap target, shows or updates a marker graphic there, and moves the node to it. A press on the
 * graphic enters mode 3, which becomes a whole-geometry move (mode 4) after a long press.
 * Releasing removes the marker and empties the catch list.
 */
package com.zalnero.android.framework.control;

import android.graphics.Color;
import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.MarkerSymbol;
import com.zalnero.android.core.symbol.SimpleLineSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol.STYLE;
import com.zalnero.android.framework.geometry.GeometryHelper;
import com.zalnero.android.map.Layer;

import java.util.ArrayList;

/**
 * <p>
 * 描述： 带节点捕捉功能的要素编辑器。
 * </p>
 * 拖动节点时，可捕捉到当前可见图层中图形的节点
 */
public class CatcherFeatureEdit extends FeatureEdit implements ICatcherControl
{
	public CatcherFeatureEdit()
	{
		// The default snap marker is a transparent 45-unit square with a 3-unit red outline, so
		// only its frame is drawn.
		SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(Color.TRANSPARENT, 45, STYLE.SQUARE);
		symbol.setOutline(new SimpleLineSymbol(Color.RED, 3));
		mPointSymbol = symbol;
		isEnableCat = true;
	}

	private Catcher mCatcher = new Catcher();
	/**
	 * The last snapped point shown by the marker, compared on each move so the marker is updated
	 * only when the target changes.
	 */
	private Point mCatcherPoint;
	/**
	 * The marker's graphic id in graphicsLayer, or -1 when no marker is shown.
	 */
	private int mCatcherId = -1;
	private MarkerSymbol mPointSymbol;

	private boolean isEnableCat;

	/**
	 * 设置编辑类型，并更新可捕捉的图层。
	 * 
	 * @param editType
	 *            编辑类型
	 */
	@Override
	public void setEditType(EditType editType)
	{
		super.setEditType(editType);
		if (null != mapView)
		{
			// The Catcher gets a new list holding the map's layers at this moment. Layers added
			// later are not caught until the edit type is set again.
			ArrayList<Layer> layers = new ArrayList<Layer>();
			layers.addAll(mapView.getLayers());
			mCatcher.setLayers(layers);
		}
	}

	@Override
	public boolean onSinglePointerDown(MotionEvent e)
	{
		mMode = 0;
		if (mDrawEditGraphic.getUid() == -1)
		{
			// Mode -1 marks that no graphic is being edited, and the gesture is not consumed.
			mMode = -1;
			return false;
		}

		// 判断单击位置是否在current节点上
		Point mp = mapView.toMapPoint(e.getX(0), e.getY(0));
		// The node hit radius is the resolution times mPointSize, squared to match the
		// squared-distance test in hitCurrentNode.
		double powerDistance = mapView.getResolution() * mPointSize;
		powerDistance *= powerDistance;
		if (mDrawEditGraphic.hitCurrentNode(mp, powerDistance))
		{
			// The press point is replaced by the node's own position, so later offsets move the
			// node from where it is rather than from the finger.
			mp = mDrawEditGraphic.getCurrentNode().getGeometry().getCentroid();
			mMode = 2; // 记录鼠标按下的状态，下次move中会用到
			mDownPoint = new Point(mp.getX(), mp.getY());
			mMovePoint = mp.getCentroid();
			mEventTime = e.getDownTime();
			mdx = e.getX(0);
			mdy = e.getY(0);

			// 加载捕捉矢量
			if (isEnableCat)
			{
				Envelope env = new Envelope();
				mapView.getExtent().getOuterRing().queryEnvelope(env);
				// Snap targets are loaded once per drag from the whole visible extent, so each
				// move event only scans the list.
				mCatcher.loadCatcher(env, mapView.getResolution());
			}
			return true;
		}

		// 判断单击位置是否在Graphic节点上
		Envelope box = GeometryHelper.createEnvelope(mapView.getResolution(), 20, 20, mp);
		// A 20 by 20 box around the press point, scaled by the resolution, tests whether the
		// graphic itself was hit.
		if (mDrawEditGraphic.hitCurrentGraphic(box))
		{
			mMode = 3;
			mDownPoint = new Point(mp.getX(), mp.getY());
			mMovePoint = mp.getCentroid();// 新的例子如果不将两点置成相同,则会在第一次Move中图形有滞后跳动
			mEventTime = e.getDownTime();
			mdx = e.getX(0);
			mdy = e.getY(0);
		}
		else
			return false;
		return true;
	}

	@Override
	public boolean onSinglePointerMove(MotionEvent e)
	{
		Point mp = mapView.toMapPoint(e.getX(0), e.getY(0));

		if (mMode == 2)
		{
			// 捕捉图形
			Point cPoint = mCatcher.hitCatcher(mp);
			if (null != cPoint)
			{
				// The node is moved to the snapped vertex instead of the finger position.
				mp = cPoint;
				if (mCatcherId == -1)
				{
					mCatcherPoint = cPoint;
					mCatcherId = graphicsLayer.addGraphic(new Graphic(cPoint, mPointSymbol));
				}
				else if (mCatcherPoint.getX() != cPoint.getX() || mCatcherPoint.getY() != cPoint.getY())
				{
					mCatcherPoint = cPoint;
					graphicsLayer.updateGraphic(mCatcherId, cPoint);
				}
			}
			else
			{
				cancelCatcher();
			}

			// 移动节点
			Point offPoint = new Point(mp.getX() - mMovePoint.getX(), mp.getY() - mMovePoint.getY());
			// The node moves by the offset from the last applied position, and that position is
			// then updated, so each event applies only the change since the previous one.
			mDrawEditGraphic.moveNode(offPoint);
			mMovePoint.setXY(mp.getX(), mp.getY());
		}
		else if (mMode == 3)
		{
			// This is the long-press test. After more than 1000 ms, if the finger stayed within 40
			// pixels of the press (1600 = 40 squared), the mode switches to moving the whole
			// geometry. For example, a drift of (30, 20) gives 1300 and qualifies, while (40, 30)
			// gives 2500 and resets the mode to 0.
			if (e.getEventTime() - mEventTime > 1000)
			{
				double dx = mdx - e.getX(0);
				double dy = mdy - e.getY(0);
				if (dx * dx + dy * dy < 1600)
				{
					mMode = 4;
					mDrawEditGraphic.setDrawExtent(true);
					return true;
				}
				else
					mMode = 0;
			}
			return false;
		}
		else if (mMode == 4)
		{
			Point offPoint = new Point(mp.getX() - mMovePoint.getX(), mp.getY() - mMovePoint.getY());
			mDrawEditGraphic.moveGeometry(offPoint);
			mMovePoint.setXY(mp.getX(), mp.getY());
		}
		else
			return false;

		return true;
	}

	@Override
	public boolean onSinglePointerUp(MotionEvent e)
	{
		// The marker and catch list are dropped before the base class finishes the gesture.
		cancelCatcher();
		mCatcher.clear();
		return super.onSinglePointerUp(e);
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

}
