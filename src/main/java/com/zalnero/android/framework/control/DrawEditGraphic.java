/*
 * Keeps one point, line or polygon graphic editable on a GraphicsLayer while it is drawn or
 * changed. Besides the shape itself (mCurrentGraphic, layer id mGraphicOid), it places a marker on
 * each vertex and a smaller one halfway between each pair of neighbouring vertices. It also
 * highlights one vertex as the current node. Edits such as addPoint, moveNode, deleteNode and
 * moveGeometry change the shape first and then bring the marker lists back in step. As vertices
 * are added, a polygon-type shape grows from a marker point to a two-point line to a filled
 * polygon, and deleteNode can step it back down. A layer must be set through one of the
 * setActivate overloads before any call that draws, and undoEditUnit and redoEditUnit replay
 * EditPath units through the same methods.
 */
package com.zalnero.android.framework.control;

import android.graphics.Color;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Geometry.Type;
import com.zalnero.android.core.geometry.GeometryEngine;
import com.zalnero.android.core.geometry.Line;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.geometry.Polygon;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.FillSymbol;
import com.zalnero.android.core.symbol.LineSymbol;
import com.zalnero.android.core.symbol.MarkerSymbol;
import com.zalnero.android.core.symbol.SimpleFillSymbol;
import com.zalnero.android.core.symbol.SimpleLineSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.map.GraphicsLayer;

import java.util.ArrayList;
import java.util.List;

public class DrawEditGraphic {
	/**
	 * Layer id of the edited shape; -1 means nothing has been drawn yet, and several methods test
	 * for that before touching the layer.
	 */
	private int mGraphicOid = -1;

	/**
	 * Vertex markers in vertex order; index i here is the same vertex index that mCurrenNodeIndex
	 * and the geometry use.
	 */
	private ArrayList<Graphic> mNodeGraphic;

	/**
	 * Midpoint markers; entry i sits halfway between vertex markers i and i+1, so the list is
	 * built with one entry fewer than the vertex list.
	 */
	private ArrayList<Graphic> mMiddleNodeGraphic;

	private Graphic mCurrentGraphic;

	/**
	 * Index of the highlighted vertex marker, or -1 when there is none; clearNodes takes -1 to
	 * mean no markers are on the layer.
	 */
	private int mCurrenNodeIndex = -1;

	private GraphicsLayer graphicsLayer;

	/**
	 * Number of vertices in the shape; checkType, insertPoint and deleteNode pick the geometry
	 * kind from it.
	 */
	private int mNodeSize = 0;

	/**
	 * When true, a dashed rectangle (mExtentGraphic) follows the shape's envelope.
	 */
	private boolean isDrawExtenLine;

	private MarkerSymbol mMarkerSymbol;

	private SimpleMarkerSymbol mNodeSymbol;

	private SimpleMarkerSymbol mLightSymbol;

	private SimpleMarkerSymbol mMiddleNodeSymbol;

	private LineSymbol mLineSymbol;

	private FillSymbol mFillSymbol;

	private LineSymbol mExtentLineSymbol;

	private Graphic mExtentGraphic;

	private Geometry.Type mGeoType;

	/**
	 * When false, no vertex or midpoint markers are built, and addPoint, moveNode, deleteNode and
	 * the vertex hit tests do nothing.
	 */
	private boolean isNodeEdit = true;

	/**
	 * Sets the default symbols: red circles for vertices and smaller ones for midpoints, cyan for
	 * the highlighted vertex, blue for a lone point and for lines, and a yellow dashed line for
	 * the extent rectangle.
	 */
	public DrawEditGraphic() {
		mMiddleNodeSymbol = new SimpleMarkerSymbol(Color.RED, 15,
				SimpleMarkerSymbol.STYLE.CIRCLE);
		mNodeSymbol = new SimpleMarkerSymbol(Color.RED, 20,
				SimpleMarkerSymbol.STYLE.CIRCLE);
		mLightSymbol = new SimpleMarkerSymbol(Color.CYAN, 20,
				SimpleMarkerSymbol.STYLE.CIRCLE);
		mMarkerSymbol = new SimpleMarkerSymbol(Color.BLUE, 20,
				SimpleMarkerSymbol.STYLE.CIRCLE);
		mLineSymbol = new SimpleLineSymbol(Color.BLUE, 6,
				SimpleLineSymbol.STYLE.SOLID);
		mFillSymbol = new SimpleFillSymbol(0xAF0000FF);

		mExtentLineSymbol = new SimpleLineSymbol(Color.YELLOW, 2,
				SimpleLineSymbol.STYLE.DASH);

		mNodeGraphic = new ArrayList<Graphic>();
		mMiddleNodeGraphic = new ArrayList<Graphic>();
		mNodeSize = 0;
		mGraphicOid = -1;
		mCurrenNodeIndex = -1;
	}

	/**
	 * Loads an existing feature for editing: it draws a new shape built from the feature's
	 * vertices on the layer, adds markers for every vertex and highlights the last one.
	 */
	public void setActivate(Feature graphic, GraphicsLayer graphicsLayer) {
		this.graphicsLayer = graphicsLayer;
		Geometry geometry = graphic.getGeometry();
		if (geometry instanceof Point) {
			mGeoType = Geometry.Type.POINT;
			// A point goes through addPoint, which creates the graphic and its single marker; this
			// depends on mGraphicOid still being -1 and on node editing being on.
			addPoint(geometry.getCentroid());
		} else if (geometry instanceof Line) {

			mGeoType = Type.LINE;
			Point[] lst = ((Line) geometry).getPoints();
			// Wraps the vertices in a new Line drawn with mLineSymbol; its layer id becomes
			// mGraphicOid.
			mCurrentGraphic = new Graphic(new Line(lst), mLineSymbol);
			mGraphicOid = graphicsLayer.addGraphic(mCurrentGraphic);
			addNodes(lst);
			mNodeSize = lst.length;
			setCurrentNode(lst.length - 1);
		} else if (geometry instanceof Polygon) {
			mGeoType = Geometry.Type.POLYGON;
			Point[] point = ((Polygon) geometry).getOuterRing().getPoints();
			// 去掉闭合的末点
			if (point[0].equals(point[point.length - 1])) {
				// Example: a ring of 5 points whose first and last are equal becomes a 4-point
				// array, so each distinct corner gets one marker.
				Point[] tem = new Point[point.length - 1];
				System.arraycopy(point, 0, tem, 0, tem.length);
				point = tem;
			}
			Line line = new Line(point);
			mCurrentGraphic = new Graphic(new Polygon(line, null), mFillSymbol);
			mGraphicOid = graphicsLayer.addGraphic(mCurrentGraphic);
			// mNodeSize counts the open vertex list, matching the marker list built next.
			mNodeSize = point.length;
			addNodes(point);
			setCurrentNode(point.length - 1);
		}

	}

	/**
	 * Prepares to draw a new shape of geoType from scratch; the first addPoint then creates the
	 * graphic.
	 */
	public void setActivate(GraphicsLayer graphicLayer, Type geoType) {
		graphicsLayer = graphicLayer;
		mGeoType = geoType;
	}

	public int getUid() {
		return this.mGraphicOid;
	}

	public int getNodeCount() {
		return mNodeSize;
	}

	public Graphic getDrawGraphic() {

		return mCurrentGraphic;
	}

	public Type getGeoType() {

		return mGeoType;
	}

	/**
	 * True once the shape has enough vertices for its type: at least 1 for a point, 2 for a line
	 * and 3 for any other type, such as a polygon.
	 */
	public boolean checkType() {
		if (mGraphicOid == -1) {
			return false;
		}

		if (mGeoType == Type.POINT) {
			if (mNodeSize > 0) {
				return true;
			}
			return false;
		} else if (mGeoType == Type.LINE) {
			if (mNodeSize > 1) {
				return true;
			}
			return false;
		} else {
			if (mNodeSize > 2) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the highlighted vertex marker, or null when no vertex is current.
	 */
	public Graphic getCurrentNode() {
		if (mCurrenNodeIndex == -1) {
			return null;
		}
		return mNodeGraphic.get(mCurrenNodeIndex);

	}

	public boolean isEditNode() {

		return isNodeEdit;
	}

	/**
	 * Turning node editing on rebuilds the markers from the current geometry, and turning it off
	 * removes them from the layer. Passing the current value does nothing.
	 */
	public void setEditNode(boolean value) {
		if (isNodeEdit == value) {
			return;
		}
		isNodeEdit = value;
		if (isNodeEdit) {
			if (mCurrentGraphic != null) {
				initialNode(mCurrentGraphic.getGeometry());
			}
		} else {
			clearNodes();
		}
	}

	public boolean isDrawExtent() {
		return isDrawExtenLine;
	}

	/**
	 * Shows or removes the dashed envelope rectangle; passing the current value does nothing.
	 */
	public void setDrawExtent(boolean value) {
		if (isDrawExtenLine == value) {
			return;
		}
		isDrawExtenLine = value;
		if (isDrawExtenLine) {
			updateDrawExtent();
		} else {
			clearExtent();
		}
	}

	/**
	 * Moves the highlight: the old current marker goes back to mNodeSymbol and the marker at index
	 * gets mLightSymbol. Passing -1 only removes the highlight; the call is ignored when node
	 * editing is off or index is already current.
	 */
	public void setCurrentNode(int index) {

		if (mCurrenNodeIndex == index) {
			return;
		}

		if (!isNodeEdit) {
			return;
		}

		// 设置的高亮，修改为默认
		if (mCurrenNodeIndex > -1) {
			Graphic lastGraphic = mNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.updateGraphic((int) lastGraphic.getId(), mNodeSymbol);
		}

		mCurrenNodeIndex = index;
		// 设置当前节点高亮
		if (mCurrenNodeIndex > -1) {
			Graphic lastGraphic = mNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.updateGraphic((int) lastGraphic.getId(),
					mLightSymbol);
		}
	}

	public int getCurrentNodeIndex() {
		return mCurrenNodeIndex;
	}

	/**
	 * Returns the index of the first vertex marker within range of p, or -1; see hitTest for how
	 * powerDistan is compared.
	 */
	public int hitTestNode(Point p, double powerDistan) {
		if (!isNodeEdit) {
			return -1;
		}
		return hitTest(mNodeGraphic, p, powerDistan);
	}

	/**
	 * Same as hitTestNode, but over midpoint markers; a hit index can be passed to insterPoint.
	 */
	public int hitTestMiddleNode(Point p, double powerDistan) {
		if (!isNodeEdit) {
			return -1;
		}
		return hitTest(mMiddleNodeGraphic, p, powerDistan);
	}

	/**
	 * Tests p against the highlighted vertex only; returns false when no vertex is current.
	 */
	public boolean hitCurrentNode(Point p, double powerDistan) {
		Graphic graphic = getCurrentNode();
		if (graphic == null) {
			return false;
		}
		return hitTest(graphic, p, powerDistan);
	}

	/**
	 * True when the shape's geometry intersects box; false when no shape has been drawn.
	 */
	public boolean hitCurrentGraphic(Envelope box) {
		if (mGraphicOid == -1) {
			return false;
		}
		return GeometryEngine.intersect(mCurrentGraphic.getGeometry(), box);
	}

	public MarkerSymbol getMarkerSymbol() {
		return mMarkerSymbol;
	}

	public void setMarkerSymbol(MarkerSymbol value) {
		mMarkerSymbol = value;
	}

	public MarkerSymbol getNodeSymbol() {
		return mNodeSymbol;
	}

	public void setNodeSymbol(SimpleMarkerSymbol value) {
		mNodeSymbol = value;
	}

	public MarkerSymbol getLightNodeSymbol() {
		return mLightSymbol;
	}

	public void setLightNodeSymbol(SimpleMarkerSymbol value) {
		mLightSymbol = value;
	}

	public MarkerSymbol getMiddleNodeSymbol() {
		return mMiddleNodeSymbol;
	}

	public void setMiddleNodeSymbol(SimpleMarkerSymbol value) {
		mMiddleNodeSymbol = value;
	}

	public LineSymbol getLineSymbol() {
		return mLineSymbol;
	}

	public void setLineSymbol(LineSymbol value) {
		mLineSymbol = value;
	}

	public FillSymbol getFillSymbol() {
		return mFillSymbol;
	}

	public void setFillSymbol(FillSymbol value) {
		mFillSymbol = value;
	}

	/**
	 * Removes the shape from the layer, resets the counters and clears the markers, so the next
	 * addPoint starts a new shape.
	 */
	public void clear() {
		if (graphicsLayer == null) {
			return;
		}
		if (mGraphicOid == -1) {
			return;
		}
		graphicsLayer.removeGraphic(mGraphicOid);
		mNodeSize = 0;
		mGraphicOid = -1;
		mCurrentGraphic = null;
		clearNodes();
	}

	/**
	 * Removes every vertex and midpoint marker from the layer and empties both lists; it does
	 * nothing when no vertex is current.
	 */
	private void clearNodes() {
		if (mCurrenNodeIndex == -1) {
			return;
		}
		mCurrenNodeIndex = -1;
		int uid;
		for (int i = 0; i < mNodeGraphic.size(); i++) {
			uid = (int) mNodeGraphic.get(i).getId();
			graphicsLayer.removeGraphic(uid);
		}

		for (int i = 0; i < mMiddleNodeGraphic.size(); i++) {
			uid = (int) mMiddleNodeGraphic.get(i).getId();
			graphicsLayer.removeGraphic(uid);
		}
		mNodeGraphic.clear();
		mMiddleNodeGraphic.clear();
	}

	/**
	 * Removes the dashed rectangle if one is shown; updateDrawExtent creates a fresh one the next
	 * time it draws.
	 */
	private void clearExtent() {

		if (mExtentGraphic != null) {
			graphicsLayer.removeGraphic((int) mExtentGraphic.getId());
			mExtentGraphic = null;
		}
	}

	/**
	 * Rebuilds markers from a geometry's vertices (the centroid for a point, the outer ring for a
	 * polygon) and highlights the last one through setCurrentNode.
	 */
	private void initialNode(Geometry geometry) {

		if (geometry instanceof Point) {
			addNodes(new Point[] { geometry.getCentroid() });
		} else if (geometry instanceof Line) {
			Line line = (Line) geometry;
			addNodes(line.getPoints());
		} else if (geometry instanceof Polygon) {
			Polygon polygon = (Polygon) geometry;
			Line line = polygon.getOuterRing();
			addNodes(line.getPoints());
		}
		setCurrentNode(mNodeGraphic.size() - 1);
	}

	/**
	 * Adds a vertex next to the current one. The first point starts a new shape; if the first
	 * vertex is current and there are at least two vertices, the new point goes before it;
	 * otherwise it goes right after the current vertex. Example: with 4 vertices and vertex 1
	 * current, p is inserted at index 2, between vertices 1 and 2.
	 */
	public void addPoint(Point p) {
		if (!isNodeEdit) {
			return;
		}

		if (mGraphicOid == -1) {
			// 第一个点
			insertPoint(-1, p);

		} else if (mCurrenNodeIndex == 0 && mNodeSize > 1) {
			// 首点
			insertPoint(0, p);

		} else {
			insertPoint(mCurrenNodeIndex + 1, p);
		}
	}

	/**
	 * Inserts p as vertex index into the shape and then into the marker lists; from the third
	 * vertex on, an index at or past mNodeSize appends and an index below 1 prepends.
	 */
	private void insertPoint(int index, Point p) {

		// 第一个点
		if (mGraphicOid == -1) {
			// The first point is itself the shape, drawn with mMarkerSymbol and registered as
			// mGraphicOid.
			mCurrentGraphic = new Graphic(p, mMarkerSymbol);
			mGraphicOid = graphicsLayer.addGraphic(mCurrentGraphic);

			insertNode(-1, p.getCentroid());
			mNodeSize = 1;

			return;
		}

		// 第二个点
		if (mNodeSize == 1) {
			// With one vertex, the point graphic is replaced by a two-point line in the same layer
			// slot, whatever mGeoType is; index 0 puts p before the existing point, and any other
			// index puts it after.
			Point lastPoint = (Point) mCurrentGraphic.getGeometry();
			Line line = null;
			if (index == 0) {
				line = new Line(new Point[] { p, lastPoint });
			} else {
				line = new Line(new Point[] { lastPoint, p });
			}
			Graphic lineGraphic = new Graphic(line, mLineSymbol);
			graphicsLayer.updateGraphic(mGraphicOid, lineGraphic);
			mCurrentGraphic = lineGraphic;
			insertNode(index, p);
			mNodeSize++;
			updateDrawExtent();
			return;
		}

		// From the third vertex on, a line simply gains the point; its geometry is changed and
		// redrawn under the same id.
		if (mGeoType == Type.LINE) {

			Line line = (Line) mCurrentGraphic.getGeometry();
			// 插入点
			if (index >= mNodeSize) {
				line.addPoint(p);
			} else if (index < 1) {
				line.insertPoint(0, p);
			} else {
				line.insertPoint(index, p);
			}
			graphicsLayer.updateGraphic(mGraphicOid, line);
			insertNode(index, p);
			mNodeSize++;
		} else {
			Polygon polygon = null;
			Line line = null;
			// A polygon-type shape with two vertices is still a Line, so the third point turns it
			// into a Polygon with mFillSymbol and replaces the graphic; with more vertices, the
			// outer ring is edited and set back on the polygon.
			if (mNodeSize == 2) {
				line = (Line) mCurrentGraphic.getGeometry();
			} else {
				polygon = (Polygon) mCurrentGraphic.getGeometry();
				line = polygon.getOuterRing();
			}

			// 插入点
			if (index >= mNodeSize) {
				line.addPoint(p);
			} else if (index < 1) {
				line.insertPoint(0, p);
			} else {
				line.insertPoint(index, p);
			}

			if (mNodeSize == 2) {
				polygon = new Polygon(line, null);
				Graphic graphic = new Graphic(polygon, mFillSymbol);
				graphicsLayer.updateGraphic(mGraphicOid, graphic);
				mCurrentGraphic = graphic;

			} else {
				polygon.setOuterRing(line);
				graphicsLayer.updateGraphic(mGraphicOid, polygon);
			}

			insertNode(index, p);
			mNodeSize++;
		}
		// Redraws the extent rectangle after every insert except the first point, whose branch
		// returns early.
		updateDrawExtent();
	}

	/**
	 * Turns midpoint marker index into a real vertex: midpoint i lies between vertices i and i+1,
	 * so the new vertex is inserted at i+1. Example: midpoint 0 of a two-vertex line becomes
	 * vertex 1 of three.
	 */
	public void insterPoint(int index) {
		if (!isNodeEdit) {
			return;
		}

		Graphic graphic = mMiddleNodeGraphic.get(index);
		Point p = graphic.getGeometry().getCentroid();
		insertPoint(index + 1, p);
	}

	/**
	 * Shifts the current vertex by the offset offlen in the shape, in its marker and in the one or
	 * two midpoints beside it.
	 */
	public void moveNode(Point offlen) {
		if (!isNodeEdit) {
			return;
		}
		if (mCurrenNodeIndex == -1) {
			return;
		}

		GeometryMath.moveNode(mCurrentGraphic.getGeometry(), mCurrenNodeIndex,
				offlen);
		graphicsLayer.updateGraphic(mGraphicOid, mCurrentGraphic.getGeometry());

		Graphic node = mNodeGraphic.get(mCurrenNodeIndex);
		// p is the marker's own point object, so the midpoint sums below read whatever position
		// the move call leaves in it.
		Point p = (Point) node.getGeometry();
		GeometryMath.moveGeometry(node.getGeometry(), offlen);

		graphicsLayer.updateGraphic((int) node.getId(), node.getGeometry());

		updateDrawExtent();
		{
			Point prePoint;

			// Midpoint current-1 joins the previous vertex and this one. Example: a previous
			// vertex at (0,0) and a moved vertex at (4,2) put it at (2,1).
			if (mCurrenNodeIndex > 0) {
				prePoint = (Point) mNodeGraphic.get(mCurrenNodeIndex - 1)
						.getGeometry();
				node = mMiddleNodeGraphic.get(mCurrenNodeIndex - 1);
				Point nodeP = (Point) node.getGeometry();

				nodeP.setXY((prePoint.getX() + p.getX()) / 2,
						(prePoint.getY() + p.getY()) / 2);
				graphicsLayer.updateGraphic((int) node.getId(),
						node.getGeometry());
			}

			// Midpoint current joins this vertex and the next one, which exists only when the
			// current vertex is not the last.
			if (mCurrenNodeIndex + 1 < mNodeGraphic.size()) {
				prePoint = (Point) mNodeGraphic.get(mCurrenNodeIndex + 1)
						.getGeometry();
				node = mMiddleNodeGraphic.get(mCurrenNodeIndex);
				Point nodeP = (Point) node.getGeometry();

				nodeP.setXY((prePoint.getX() + p.getX()) / 2,
						(prePoint.getY() + p.getY()) / 2);
				graphicsLayer.updateGraphic((int) node.getId(),
						node.getGeometry());
			}
		}

	}

	/**
	 * Translates the whole shape, then every vertex and midpoint marker, by the same offset, so
	 * the markers keep their places on the shape.
	 */
	public void moveGeometry(Point offlen) {

		Geometry geometry = mCurrentGraphic.getGeometry();
		GeometryMath.moveGeometry(geometry, offlen);

		graphicsLayer.updateGraphic(mGraphicOid, geometry);

		updateDrawExtent();

		// 调整点的图形：包括节点图形以及中间点图形
		Graphic node;
		Point p;

		// 节点图形
		for (int i = 0; i < mNodeGraphic.size(); i++) {
			node = mNodeGraphic.get(i);
			p = (Point) node.getGeometry();
			GeometryMath.movePoint(p, offlen);
			graphicsLayer.updateGraphic((int) node.getId(), node.getGeometry());

		}

		// 中间点图形
		for (int i = 0; i < mMiddleNodeGraphic.size(); i++) {
			node = mMiddleNodeGraphic.get(i);
			p = (Point) node.getGeometry();
			GeometryMath.movePoint(p, offlen);
			graphicsLayer.updateGraphic((int) node.getId(), node.getGeometry());

		}

	}

	/**
	 * Removes the current vertex from the shape and drops the shape to a lower kind when too few
	 * vertices remain. It then updates the count, the extent and the markers, in that order.
	 */
	public void deleteNode() {
		if (!isNodeEdit) {
			return;
		}
		if (mCurrenNodeIndex == -1) {
			return;
		}

		if (mNodeSize == 1) {
			// 删除最后一个点时，清除整个图形
			clear();
			return;
		}
		// GeometryMath.deleteNode returns either null, in which case the existing geometry object
		// is just redrawn, or a geometry that is drawn in the same layer slot.
		Geometry geometry = GeometryMath.deleteNode(
				mCurrentGraphic.getGeometry(), mCurrenNodeIndex);
		if (geometry == null) {
			graphicsLayer.updateGraphic(mGraphicOid,
					mCurrentGraphic.getGeometry());
		} else {
			// mNodeSize still holds the count before deletion: 2 vertices leave a single point
			// drawn with mMarkerSymbol, and 3 leave a two-point line drawn with mLineSymbol.
			if (mNodeSize < 3) {
				mCurrentGraphic = new Graphic(geometry, mMarkerSymbol);
			} else if (mNodeSize < 4) {
				mCurrentGraphic = new Graphic(geometry, mLineSymbol);
			}
			graphicsLayer.updateGraphic(mGraphicOid, mCurrentGraphic);
		}

		// The count drops before updateDrawExtent, so going down to one vertex removes the
		// rectangle; delNode runs last because it works on the marker lists, not on the count.
		mNodeSize--;
		updateDrawExtent();
		delNode();
	}

	/**
	 * Adds the marker for a vertex just inserted at index and makes it current (highlighted),
	 * keeping the midpoint list in step; the very first marker gets no midpoint.
	 */
	private void insertNode(int index, Point p) {
		if (mCurrenNodeIndex == -1) { // 第一个点
			Graphic node = new Graphic(p, mLightSymbol);
			graphicsLayer.addGraphic(node);
			mNodeGraphic.add(node);

			mCurrenNodeIndex = 0;
			return;
		}

		// 更新前一点为默认
		Graphic lastGraphic = mNodeGraphic.get(mCurrenNodeIndex);
		graphicsLayer.updateGraphic((int) lastGraphic.getId(), mNodeSymbol);

		// Appending: the midpoint goes between the old last vertex (index-1) and p. Example: with
		// vertices (0,0) and (4,0), appending (4,4) at index 2 adds a midpoint at (4,2).
		if (index >= mNodeGraphic.size()) {

			mCurrenNodeIndex = mNodeGraphic.size();

			Graphic node = new Graphic(p, mLightSymbol);
			graphicsLayer.addGraphic(node);
			mNodeGraphic.add(node);

			Point lastPoint = (Point) mNodeGraphic.get(index - 1).getGeometry();

			Point p1 = new Point(0, 0);
			p1.setXY((lastPoint.getX() + p.getX()) / 2,
					(lastPoint.getY() + p.getY()) / 2);
			node = new Graphic(p1, mMiddleNodeSymbol);

			graphicsLayer.addGraphic(node);
			mMiddleNodeGraphic.add(node);

		} else if (index < 1) {

			// Prepending: after the add, the old first vertex is at index 1, and the new midpoint
			// between it and p goes to the front of the midpoint list.
			mCurrenNodeIndex = 0;

			Graphic node = new Graphic(p, mLightSymbol);
			graphicsLayer.addGraphic(node);
			mNodeGraphic.add(0, node);

			Point lastPoint = (Point) mNodeGraphic.get(1).getGeometry();

			Point p1 = new Point(0, 0);
			p1.setXY((lastPoint.getX() + p.getX()) / 2,
					(lastPoint.getY() + p.getY()) / 2);
			node = new Graphic(p1, mMiddleNodeSymbol);

			graphicsLayer.addGraphic(node);
			mMiddleNodeGraphic.add(0, node);

		} else { // index>=1&&index<mNodeGraphic.size()

			mCurrenNodeIndex = index;

			Graphic node = new Graphic(p, mLightSymbol);
			graphicsLayer.addGraphic(node);
			mNodeGraphic.add(index, node);

			// Draw pre Node
			Point lastPoint = (Point) mNodeGraphic.get(index - 1).getGeometry();

			// The midpoint that joined vertex index-1 to the vertex now pushed to index+1 is moved
			// to sit between index-1 and p, and a new midpoint between p and the next vertex is
			// added at index. Example: with vertices (0,0) and (4,0) and (2,2) inserted at 1,
			// midpoint 0 moves to (1,1) and a new midpoint (3,1) is added.
			node = mMiddleNodeGraphic.get(index - 1);
			Point p1 = (Point) node.getGeometry();

			p1.setXY((lastPoint.getX() + p.getX()) / 2,
					(lastPoint.getY() + p.getY()) / 2);
			graphicsLayer.updateGraphic((int) node.getId(), p1);

			// Draw Behide Node
			Point nextPoint = (Point) mNodeGraphic.get(index + 1).getGeometry();

			node = new Graphic(new Point((nextPoint.getX() + p.getX()) / 2,
					(nextPoint.getY() + p.getY()) / 2), mMiddleNodeSymbol);
			graphicsLayer.addGraphic(node);
			mMiddleNodeGraphic.add(index, node);

		}
	}

	/**
	 * Runs after deleteNode to remove the current vertex marker and one midpoint, and highlights a
	 * neighbour: the previous vertex when the last one was deleted, otherwise the next one.
	 */
	private void delNode() {

		if (mCurrenNodeIndex == mNodeGraphic.size() - 1) // 最后一个点
		{

			// After the previous vertex is highlighted, the deleted marker is at current+1 and the
			// midpoint to drop is at current; the check covers the case where no vertex is left.
			setCurrentNode(mCurrenNodeIndex - 1);

			// 删除最后一个节点和中间点
			Graphic node = mNodeGraphic.get(mCurrenNodeIndex + 1);
			graphicsLayer.removeGraphic((int) node.getId());
			mNodeGraphic.remove(mCurrenNodeIndex + 1);

			if (mCurrenNodeIndex > -1) {
				node = mMiddleNodeGraphic.get(mCurrenNodeIndex);
				graphicsLayer.removeGraphic((int) node.getId());
				mMiddleNodeGraphic.remove(mCurrenNodeIndex);
			}

		} else if (mCurrenNodeIndex == 0) { // 第一个点

			// Node 1 is highlighted, then the index is set to 0 because removing node 0 shifts
			// that node down to 0; midpoint 0 joined the deleted node to it.
			setCurrentNode(mCurrenNodeIndex + 1);

			mCurrenNodeIndex = 0;

			// 删除第一个节点和中间点
			Graphic node = mNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.removeGraphic((int) node.getId());
			mNodeGraphic.remove(mCurrenNodeIndex);

			node = mMiddleNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.removeGraphic((int) node.getId());
			mMiddleNodeGraphic.remove(mCurrenNodeIndex);

		} else { // 中间

			// The next vertex is highlighted and the index stepped back, since removing the
			// deleted marker moves that vertex down to the same index. Example: with vertices
			// (0,0), (2,2) and (4,0) and vertex 1 deleted, (4,0) becomes vertex 1, midpoint 1 is
			// dropped and midpoint 0 moves to (2,0).
			setCurrentNode(mCurrenNodeIndex + 1);

			mCurrenNodeIndex--;

			// 删除中间的节点和中间点
			Graphic node = mNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.removeGraphic((int) node.getId());
			mNodeGraphic.remove(mCurrenNodeIndex);

			node = mMiddleNodeGraphic.get(mCurrenNodeIndex);
			graphicsLayer.removeGraphic((int) node.getId());
			mMiddleNodeGraphic.remove(mCurrenNodeIndex);

			// update middle node
			Point p = (Point) getCurrentNode().getGeometry();
			Point p1 = (Point) mNodeGraphic.get(mCurrenNodeIndex - 1)
					.getGeometry();

			node = mMiddleNodeGraphic.get(mCurrenNodeIndex - 1);
			Point middlePoint = (Point) node.getGeometry();
			middlePoint.setXY((p.getX() + p1.getX()) / 2, (p.getY() + p1.getY()) / 2);
			graphicsLayer.updateGraphic((int) node.getId(), node.getGeometry());
		}

	}

	/**
	 * Appends unhighlighted vertex markers for points, plus one midpoint between each consecutive
	 * pair; no midpoint joins the last point back to the first. Skipped when node editing is off.
	 */
	private void addNodes(Point[] points) {
		if (!isNodeEdit) {
			return;
		}

		Point lastP = null;
		Graphic node;

		for (int i = 0; i < points.length; i++) {
			Point p = points[i];
			// draw node
			node = new Graphic(p, mNodeSymbol);
			graphicsLayer.addGraphic(node);
			mNodeGraphic.add(node);

			// draw inner node
			if (i > 0) {
				Point p1 = new Point((lastP.getX() + p.getX()) / 2,
						(lastP.getY() + p.getY()) / 2);
				node = new Graphic(p1, mMiddleNodeSymbol);
				graphicsLayer.addGraphic(node);
				mMiddleNodeGraphic.add(node);
			}

			lastP = p;
		}
	}

	/**
	 * Keeps the dashed rectangle on the shape's envelope while the extent option is on: fewer than
	 * 2 vertices removes it; otherwise it is created once and then updated in place.
	 */
	private void updateDrawExtent() {
		if (!isDrawExtenLine) {
			return;
		}

		if (mNodeSize < 2) {
			clearExtent();
		} else {
			Envelope geoExtent = new Envelope();
			mCurrentGraphic.getGeometry().queryEnvelope(geoExtent);
			if (mExtentGraphic == null) {
				mExtentGraphic = new Graphic(geoExtent, mExtentLineSymbol);
				graphicsLayer.addGraphic(mExtentGraphic);
			} else {
				graphicsLayer.updateGraphic((int) mExtentGraphic.getId(),
						geoExtent);
			}
		}
	}

	/**
	 * Applies the inverse of a recorded edit: an added vertex is selected and deleted, a deleted
	 * vertex is reinserted at its recorded index, and moves are replayed with the negated offset.
	 * Example: a recorded offset of (3,-2) is undone with (-3,2).
	 */
	public void undoEditUnit(EditPath.EditUnit editUnit) {
		EditPathType type = editUnit.getEditType();
		if (type == EditPathType.ADD_NODE) {
			setCurrentNode(editUnit.getCurrIndex());
			deleteNode();
		} else if (type == EditPathType.DELETE_NODE) {
			insertPoint(editUnit.getCurrIndex(), editUnit.getPoint()
					.getCentroid());
		} else if (type == EditPathType.UPDATE_NODE) {
			Point offlen = new Point(-editUnit.getPoint().getX(), -editUnit
					.getPoint().getY());
			setCurrentNode(editUnit.getCurrIndex());
			moveNode(offlen);
		} else if (type == EditPathType.MOVE_GEOMETRY) {
			Point offlen = new Point(-editUnit.getPoint().getX(), -editUnit
					.getPoint().getY());
			moveGeometry(offlen);
		}
	}

	/**
	 * Replays a recorded edit forward, with the same index and offset it was recorded with.
	 */
	public void redoEditUnit(EditPath.EditUnit editUnit) {
		EditPathType type = editUnit.getEditType();
		if (type == EditPathType.ADD_NODE) {
			insertPoint(editUnit.getCurrIndex(), editUnit.getPoint()
					.getCentroid());
		} else if (type == EditPathType.DELETE_NODE) {
			setCurrentNode(editUnit.getCurrIndex());
			deleteNode();

		} else if (type == EditPathType.UPDATE_NODE) {
			setCurrentNode(editUnit.getCurrIndex());
			moveNode(editUnit.getPoint());
		} else if (type == EditPathType.MOVE_GEOMETRY) {
			moveGeometry(editUnit.getPoint());
		}
	}

	/**
	 * Returns the index of the first marker whose squared distance to p is below powerDistan, or
	 * -1; list order decides, not which marker is nearest. Because the distance is squared, a
	 * tolerance of 10 is passed as 100: dx 6 and dy 7 give 85, which is a hit.
	 */
	private int hitTest(List<Graphic> listPoint, Point p, double powerDistan) {
		double len = 0d;
		Graphic gpoint;
		Point item;
		for (int i = 0; i < listPoint.size(); i++) {
			gpoint = listPoint.get(i);
			item = (Point) gpoint.getGeometry();
			double dx = (p.getX() - item.getX());
			double dy = (p.getY() - item.getY());
			len = dx * dx + dy * dy;
			if (len < powerDistan) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Applies the same squared-distance test to a single graphic's centroid.
	 */
	private boolean hitTest(Graphic graphic, Point p, double powerDistan) {
		Point item = graphic.getGeometry().getCentroid();
		double dx = (p.getX() - item.getX());
		double dy = (p.getY() - item.getY());
		if (dx * dx + dy * dy < powerDistan) {
			return true;
		}
		return false;
	}

}
