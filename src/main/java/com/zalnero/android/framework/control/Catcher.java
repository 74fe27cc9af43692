/*
 * Collects the vertices of visible layer geometries inside a map envelope into a flat list, then
 * answers snap queries against that list. loadCatcher must run before hitCatcher. It sets the
 * squared snap radius from the map resolution and refills the list from the layers given to
 * setLayers. clear empties the list between gestures, and hitCatcher compares a map point against
 * the list in load order.
 */
package com.zalnero.android.framework.control;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.MultiLine;
import com.zalnero.android.core.geometry.MultiPoint;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.FeatureResult;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.task.SpatialRelationship;
import com.zalnero.android.core.task.geo.QueryParameter;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.Layer;
import com.zalnero.android.map.protected_map;

import java.util.ArrayList;
import java.util.List;

public class Catcher
{
	private List<Point> mCatchPoints = new ArrayList<Point>();

	/**
	 * Snap radius in screen units, multiplied by the map resolution to get map units.
	 */
	private float mPointsSize = 40;
	/**
	 * Squared snap radius in map units, so hitCatcher can compare squared distances without a
	 * square root.
	 */
	private double mPowerDis;

	private List<Layer> mCatchLayers;

	public void setLayers(List<Layer> layers)
	{
		mCatchLayers = layers;
	}

	public void clear()
	{
		mCatchPoints.clear();
	}

	public void loadCatcher(Envelope box, double res)
	{
		double dis = res * mPointsSize;
		// For example, a resolution of 0.5 map units per pixel gives a radius of 0.5 * 40 = 20 and
		// a stored value of 400.
		mPowerDis = dis * dis;
		this.mCatchPoints.clear();

		// With no layers set, the list stays empty and hitCatcher returns null.
		if (null == mCatchLayers)
		{
			return;
		}

		// 加载相关Layer
		for (int i = mCatchLayers.size() - 1; i > -1; i--)
		{
			// Layers are walked from the last index to the first. Hidden layers, and layers that
			// are neither graphics nor feature layers, add nothing.
			Layer layer = mCatchLayers.get(i);
			if (layer.isVisible())
			{
				if (layer instanceof GraphicsLayer)
				{
					loadGraphicLayer((GraphicsLayer) layer, box);
				}
				else if (layer instanceof FeatureLayer)
				{
					loadFeatrueLayer((FeatureLayer) layer, box);
				}
			}
		}
	}

	// 获取GraphicsLayer中的点
	private void loadGraphicLayer(GraphicsLayer layer, Envelope box)
	{
		Graphic[] graphics = protected_map.getGraphics(layer, box);
		for (int i = 0; i < graphics.length; i++)
		{
			this.load(graphics[i].getGeometry());
		}
	}

	// 获取Feature中的点
	private void loadFeatrueLayer(FeatureLayer layer, Envelope box)
	{
		QueryParameter query = new QueryParameter();
		query.setGeometry(box);
		query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
		// An empty out-field list is passed because only each feature's geometry is read.
		query.setOutFields(new String[] {});
		FeatureResult result = layer.getFeatureTable().queryFeatures(query);
		for (Feature f : result)
		{
			this.load(f.getGeometry());
		}
	}

	private void load(Geometry geometry)
	{
		if (geometry instanceof Point)
		{
			mCatchPoints.add((Point) geometry);
		}
		else if (geometry instanceof Line)
		{
			loadLine((Line) geometry);
		}
		else if (geometry instanceof Polygon)
		{
			// Only the outer ring of a polygon contributes vertices, so inner rings are not snap
			// targets.
			loadLine(((Polygon) geometry).getOuterRing());
		}
		else if (geometry instanceof MultiPoint)
		{
			MultiPoint point = (MultiPoint) geometry;
			for (int i = 0; i < point.count(); i++)
			{
				this.mCatchPoints.add(point.getPoint(i));
			}
		}
		else if (geometry instanceof MultiLine)
		{
			MultiLine line = (MultiLine) geometry;
			for (int i = 0; i < line.count(); i++)
			{
				loadLine(line.getLine(i));
			}
		}
	}

	private void loadLine(Line line)
	{
		for (int i = 0; i < line.getPointCount(); i++)
		{
			this.mCatchPoints.add(line.getPoint(i));
		}
	}

	public Point hitCatcher(Point inPoint)
	{
		for (int i = 0; i < this.mCatchPoints.size(); i++)
		{
			Point p = this.mCatchPoints.get(i);
			double dx = inPoint.getX() - p.getX();
			double dy = inPoint.getY() - p.getY();

			// A stored vertex at exactly the query point is skipped rather than returned.
			if (dx == 0 && dy == 0)
			{
				continue;
			}
			else if (mPowerDis > (dx * dx + dy * dy))
			{
				// The first vertex in load order that is strictly inside the radius wins, not the
				// nearest one. For example, with mPowerDis 400, a vertex at offset (12, 15) gives
				// 144 + 225 = 369 and is returned.
				return p;
			}
		}

		return null;
	}

}
