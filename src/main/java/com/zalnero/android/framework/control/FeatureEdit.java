/*
 * Interactive map-editing control: a tap picks a feature, and touch gestures then move vertices,
 * insert or append vertices, or drag the whole shape before the new geometry is written back to
 * its layer. The touch handlers drive a small integer state machine held in mMode. Each finished
 * change is stored as an EditUnit in mEditPath, which undo and redo replay, and onListener reports
 * each change to the geometry listener. The target layer, feature, drawn graphic and history are
 * shared by all handlers. cancel wipes them when the enable state, edit type or target feature
 * changes, and after a successful submit.
 */
package com.zalnero.android.framework.control;

import android.util.Log;
import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Envelope;
import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.CallBackListener;
import com.zalnero.android.core.map.CoreUtils;
import com.zalnero.android.core.map.Feature;
import com.zalnero.android.core.map.FeatureEditResult;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.FillSymbol;
import com.zalnero.android.core.symbol.LineSymbol;
import com.zalnero.android.core.symbol.MarkerSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.core.table.GeoSqliteFeatureTable;
import com.zalnero.android.framework.geometry.GeometryHelper;
import com.zalnero.android.map.FeatureLayer;
import com.zalnero.android.map.GraphicsLayer;
import com.zalnero.android.map.GroupLayer;
import com.zalnero.android.map.Layer;
import com.zalnero.android.map.ags.ArcGISFeatureLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the inherited mapView to turn screen positions into map points, and passes the inherited
 * graphicsLayer to the draw helper when a feature is activated.
 */
public class FeatureEdit extends GraphicsControl {
	/**
	 * 要素数据编辑类型 MOVE表示移动要素位置，EDIT_VERTICES表示编辑要素节点
	 * 
	 */
	public enum EditType {
		/**
		 * MOVE turns node editing off in the draw helper and EDIT_VERTICES turns it on; a tap on
		 * empty space appends a vertex only while node editing is on.
		 */
		MOVE, EDIT_VERTICES
	}

	/**
	 * Layer the edited feature came from; submit picks its write path from this layer's runtime
	 * type, and a null value makes submit do nothing.
	 */
	private Layer mEditLayer;
	// 当前编辑类型
	protected EditType mEditType;

	// 编辑要素，绘制路径，历史路径
	protected Feature mEditGraphic;
	protected DrawEditGraphic mDrawEditGraphic;
	private CallBackListener<FeatureEditResult[]> mCallBackListener;
	protected EditPath mEditPath;

	/**
	 * Gesture state: 0 idle, -1 pressed with no active graphic, 2 dragging the current vertex, 3
	 * pressed on the graphic and waiting for a long press, 4 dragging the whole geometry.
	 */
	protected int mMode = 0;

	/**
	 * Hit tolerance in screen pixels; it is multiplied by the map resolution and squared, e.g.
	 * resolution 0.5 gives 20 map units and a squared threshold of 400.
	 */
	protected final int mPointSize = 40;

	/**
	 * mDownPoint stays fixed at the press so release can record the net offset, while mMovePoint
	 * advances on every move so drags apply small increments.
	 */
	protected Point mDownPoint;
	protected Point mMovePoint;
	/**
	 * Down time and screen position of the press, used by the long-press test in
	 * onSinglePointerMove.
	 */
	protected long mEventTime;
	protected float mdx, mdy;
	private OnGeometryUpdatedListener mGeometryUpdateListener;
	private OnFeatureSelectedListener mSelectListener;

	/**
	 * 默认构造方法，要素数据编辑类型默认为平移模式
	 */
	public FeatureEdit() {
		super();
		mEditPath = new EditPath();
		mDrawEditGraphic = new DrawEditGraphic();
		mEditType = EditType.MOVE;
		mDrawEditGraphic.setEditNode(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Cancelling first means any change of the enabled state drops the unsubmitted edit and
		// its history.
		cancel();
		super.setEnabled(enabled);
	}

	/**
	 * 设置要素数据编辑类型
	 */
	public void setEditType(EditType editType) {
		cancel();
		mEditType = editType;
		if (mEditType == EditType.EDIT_VERTICES)
			mDrawEditGraphic.setEditNode(true);
		else if (mEditType == EditType.MOVE)
			mDrawEditGraphic.setEditNode(false);
	}

	@Override
	public boolean onSinglePointerDown(MotionEvent e) {
		// Reset on every press so a mode left over from an earlier gesture cannot drive this one.
		mMode = 0;
		// A uid of -1 means the draw helper has no active graphic; mode -1 matches no branch in
		// the move and up handlers, so the whole gesture is ignored.
		if (mDrawEditGraphic.getUid() == -1) {
			mMode = -1;
			return false;
		}
		Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
		double powerDistance = mapView.getResolution() * mPointSize;
		powerDistance = powerDistance * powerDistance;
		// The distance test uses squared map units, so pressing within mPointSize pixels of the
		// highlighted vertex starts a vertex drag.
		if (mDrawEditGraphic.hitCurrentNode(p, powerDistance)) {
			mMode = 2;
			mDownPoint = new Point(p.getX(), p.getY());
			mMovePoint = p.getCentroid();
			mEventTime = e.getDownTime();
			mdx = e.getX(0);
			mdy = e.getY(0);
			return true;
		}
		// Otherwise a 20 by 20 box around the press, scaled by the resolution, is tested against
		// the graphic; a hit only arms mode 3, and moving the whole shape waits for a long press.
		Envelope box = GeometryHelper.createEnvelope(mapView.getResolution(),
				20, 20, p);
		if (mDrawEditGraphic.hitCurrentGraphic(box)) {
			mMode = 3;
			mDownPoint = new Point(p.getX(), p.getY());
			mMovePoint = p.getCentroid();
			mEventTime = e.getDownTime();
			mdx = e.getX(0);
			mdy = e.getY(0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSinglePointerMove(MotionEvent e) {
		Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
		if (mMode == 2) {
			// Offset since the previous move event, so moveNode gets only the latest step;
			// mMovePoint then advances to the finger.
			Point offPoint = new Point(p.getX() - mMovePoint.getX(), p.getY()
					- mMovePoint.getY());
			mDrawEditGraphic.moveNode(offPoint);
			mMovePoint.setXY(p.getX(), p.getY());
			return true;
		} else if (mMode == 3) {
			// 长按且未明显移动时进入整体平移模式
			if (e.getEventTime() - mEventTime > 1000) {
				double dx = mdx - e.getX(0);
				double dy = mdy - e.getY(0);
				if (dx * dx + dy * dy < 1600) {
					mMode = 4;
					// The extent outline is shown only while the whole shape is dragged and is
					// hidden again on release.
					mDrawEditGraphic.setDrawExtent(true);
					return true;
				} else
					mMode = 0;
			}
		} else if (mMode == 4) {
			Point offPoint = new Point(p.getX() - mMovePoint.getX(), p.getY()
					- mMovePoint.getY());
			mDrawEditGraphic.moveGeometry(offPoint);
			mMovePoint.setXY(p.getX(), p.getY());
			return true;
		}
		return false;
	}

	@Override
	public boolean onSinglePointerUp(MotionEvent e) {
		// A drag is stored as one history unit with the net offset from press to last move, so one
		// undo reverses the whole drag; mode 3 without a long press records nothing.
		if (mMode == 2) {
			Point offPoint = new Point(mMovePoint.getX() - mDownPoint.getX(),
					mMovePoint.getY() - mDownPoint.getY());
			addPath(EditPathType.UPDATE_NODE, offPoint);
			return true;
		} else if (mMode == 4) {
			mDrawEditGraphic.setDrawExtent(false);
			Point offPoint = new Point(mMovePoint.getX() - mDownPoint.getX(),
					mMovePoint.getY() - mDownPoint.getY());
			addPath(EditPathType.MOVE_GEOMETRY, offPoint);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSingleTap(MotionEvent e) {
		// While no feature is being edited, a tap only tries to select one.
		if (mEditGraphic == null)
			return onSelectGraphic(e);
		Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
		// With no active graphic in the draw helper, the tap starts one by adding its first point.
		if (mDrawEditGraphic.getUid() == -1) {
			mDrawEditGraphic.addPoint(p);
			addPath(EditPathType.ADD_NODE, p.getCentroid());
			return true;
		}
		// Tests run in order: the current vertex (ignored, returns false), another vertex
		// (selected), a midpoint (a vertex is inserted there), a point geometry (moved), and
		// finally an appended vertex in node-editing mode.
		double powerDistance = mapView.getResolution() * mPointSize;
		powerDistance = powerDistance * powerDistance;
		if (mDrawEditGraphic.hitCurrentNode(p, powerDistance)) {
			return false;
		}
		int index = mDrawEditGraphic.hitTestNode(p, powerDistance);
		if (index != -1) {
			mDrawEditGraphic.setCurrentNode(index);
			return true;
		}
		index = mDrawEditGraphic.hitTestMiddleNode(p, powerDistance);
		if (index != -1) {
			mDrawEditGraphic.insterPoint(index);
			addPath(EditPathType.ADD_NODE, mDrawEditGraphic.getCurrentNode()
					.getGeometry().getCentroid());
			return true;
		}
		// For a point geometry, a tap elsewhere moves the point onto the tap, e.g. a point at
		// (10,10) and a tap at (13,14) record the offset (3,4).
		if (mDrawEditGraphic.getGeoType() == Geometry.Type.POINT) {
			Point lastP = (Point) mDrawEditGraphic.getDrawGraphic()
					.getGeometry();
			Point offlen = new Point(p.getX() - lastP.getX(), p.getY()
					- lastP.getY());
			mDrawEditGraphic.moveGeometry(offlen);
			addPath(EditPathType.MOVE_GEOMETRY, offlen);
			return true;
		}
		if (mDrawEditGraphic.isEditNode()) {
			mDrawEditGraphic.addPoint(p);
			addPath(EditPathType.ADD_NODE, p.getCentroid());
			return true;
		}
		return false;
	}

	/**
	 * Reads the current node index at call time, so callers that add or insert a node change the
	 * graphic first and the unit then holds the new node's index.
	 */
	private void addPath(EditPathType type, Point p) {
		EditPath.EditUnit editUnit = new EditPath.EditUnit(type,
				mDrawEditGraphic.getCurrentNodeIndex(), p);
		mEditPath.addEditUnit(editUnit);
		onListener(editUnit, editUnit.getEditType());
	}

	/**
	 * Walks layers from last to first so the topmost visible layer wins, and looks one level into
	 * group layers in forward order; the first layer with hits ends the search.
	 */
	private boolean onSelectGraphic(MotionEvent e) {
		float ex = e.getX();
		float ey = e.getY();
		Point point = mapView.toMapPoint(ex, ey);
		Envelope box = GeometryHelper.createEnvelope(mapView.getResolution(),
				20, 20, point);
		List<Layer> layers = mapView.getLayers();
		for (int i = layers.size() - 1; i > -1; i--) {
			Layer layer = layers.get(i);
			if (layer.isVisible()) {
				if (layer instanceof GroupLayer) {
					for (int k = 0; k < ((GroupLayer) layer).count(); k++) {
						if (selectedSingleLayer(((GroupLayer) layer).getLayer(k), point,
							box, ex, ey))
							return true;
					}
				} else {
					if (selectedSingleLayer(layer, point,
							box, ex, ey))
						return true;
				}
			}
		}
		return false;
	}

	private boolean selectedSingleLayer(Layer layer, Point point,
			Envelope box, float ex, float ey) {
		if (layer instanceof FeatureLayer) {
			FeatureLayer fl = (FeatureLayer) layer;
			List<Feature> graphics = selectLocationLayer(fl, point, box,
					ex, ey);
			// Several features may be hit, but setSelect makes only the first one the edit target.
			if (graphics != null) {
				setSelect(layer, graphics);
				return true;
			}
		} else if (layer instanceof GraphicsLayer) {
			GraphicsLayer graphicsLayer = (GraphicsLayer) layer;
			if (graphicsLayer.isSelectable()) {
				// Graphics layers are hit-tested in screen pixels with a 30-pixel tolerance, and
				// only when selectable.
				int[] ids = graphicsLayer.getGraphicIds(ex,
						ey, 30);
				if (ids != null && ids.length > 0) {
					ArrayList<Feature> graphics = new ArrayList<Feature>(
							ids.length);
					for (int j = 0; j < ids.length; j++) {
						graphics.add(graphicsLayer.getGraphic(ids[j]));
					}
					setSelect(graphicsLayer, graphics);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 设置编辑完成监听
	 */
	public void setOnSubmitListener(
			CallBackListener<FeatureEditResult[]> callback) {
		this.mCallBackListener = callback;
	}

	/**
	 * 设置选择要素监听
	 */
	public void setOnSelectListener(OnFeatureSelectedListener listener) {
		this.mSelectListener = listener;
	}

	/**
	 * 设置要素编辑更新监听
	 */
	public void setOnGeometryUpdatedListener(
			OnGeometryUpdatedListener listener) {
		this.mGeometryUpdateListener = listener;
	}

	/**
	 * 删除选中的几何点
	 */
	public void deleteSelectedVertex() {
		if (mDrawEditGraphic.getCurrentNode() != null) {
			// The unit is recorded before deleteNode so its index and position describe the vertex
			// being removed.
			addPath(EditPathType.DELETE_NODE, mDrawEditGraphic.getCurrentNode()
					.getGeometry().getCentroid());
			mDrawEditGraphic.deleteNode();
		}
	}

	/**
	 * 获取制定编辑要素的MarkerSymbol符号样式
	 */
	public MarkerSymbol getMarkerSymbol() {
		return mDrawEditGraphic.getMarkerSymbol();
	}

	/**
	 * 设置编辑要素数据的MarkerSymbol符号样式
	 */
	public void setMarkerSymbol(MarkerSymbol value) {
		mDrawEditGraphic.setMarkerSymbol(value);
	}

	/**
	 * 获取制定编辑要素的LineSymbol符号样式
	 */
	public LineSymbol getLineSymbol() {
		return mDrawEditGraphic.getLineSymbol();
	}

	/**
	 * 设置编辑要素数据的LineSymbol符号样式
	 */
	public void setLineSymbol(LineSymbol value) {
		mDrawEditGraphic.setLineSymbol(value);
	}

	/**
	 * 获取制定编辑要素的FillSymbol符号样式
	 */
	public FillSymbol getFillSymbol() {
		return mDrawEditGraphic.getFillSymbol();
	}

	/**
	 * 设置编辑要素数据的FillSymbol符号样式
	 */
	public void setFillSymbol(FillSymbol value) {
		mDrawEditGraphic.setFillSymbol(value);
	}

	/**
	 * 获取制定编辑要素的普通节点样式
	 */
	public MarkerSymbol getVertexSymbol() {
		return mDrawEditGraphic.getNodeSymbol();
	}

	/**
	 * 设置编辑要素数据的普通节点样式
	 */
	public void setVertexSymbol(SimpleMarkerSymbol value) {
		mDrawEditGraphic.setNodeSymbol(value);
	}

	/**
	 * 获取编辑要素数据的选中几何点的样式
	 * 
	 */
	public MarkerSymbol getSelectVertexSymbol() {
		return mDrawEditGraphic.getLightNodeSymbol();
	}

	/**
	 * 设置编辑要素数据的选中几何点的样式
	 * 
	 */
	public void setSelectVertexSymbol(SimpleMarkerSymbol value) {
		mDrawEditGraphic.setLightNodeSymbol(value);
	}

	/**
	 * 获取编辑要素数据的中间点样式
	 * 
	 */
	public MarkerSymbol getMiddleVertexSymbol() {
		return mDrawEditGraphic.getMiddleNodeSymbol();
	}

	/**
	 * 设置编辑要素数据的中间点样式
	 * 
	 */
	public void setMiddleVertexSymbol(SimpleMarkerSymbol value) {
		mDrawEditGraphic.setMiddleNodeSymbol(value);
	}

	/**
	 * 重新执行上次要素编辑
	 */
	public boolean redo() {
		EditPath.EditUnit editUnit = mEditPath.getNextEditUnit();
		if (editUnit == null)
			return false;
		// Redo replays the next unit and reports it under its own edit type.
		mDrawEditGraphic.redoEditUnit(editUnit);
		onListener(editUnit, editUnit.getEditType());
		return true;
	}

	/**
	 * 撤消上次要素编辑
	 */
	public boolean undo() {
		EditPath.EditUnit editUnit = mEditPath.getPreEditUnit();
		if (editUnit == null)
			return false;
		mDrawEditGraphic.undoEditUnit(editUnit);
		// Undo reports the inverse of an add or delete so the listener sees what actually changed
		// on screen; node updates and geometry moves keep their type.
		if (editUnit.getEditType() == EditPathType.ADD_NODE)
			onListener(editUnit, EditPathType.DELETE_NODE);
		else if (editUnit.getEditType() == EditPathType.DELETE_NODE)
			onListener(editUnit, EditPathType.ADD_NODE);
		else
			onListener(editUnit, editUnit.getEditType());
		return true;
	}

	/**
	 * 编辑要素提交
	 */
	public void submit() {
		if (mEditLayer != null) {
			Geometry geometry = null;
			if (mDrawEditGraphic.getDrawGraphic() != null)
				geometry = mDrawEditGraphic.getDrawGraphic().getGeometry();
			FeatureEditResult featureEditResult = null;
			Log.d("editTool", "submit oid=" + (int) mEditGraphic.getId());
			try {
				// A geometry whose type no longer matches is turned into a Throwable and goes to
				// onError like any other failure.
				if (!mDrawEditGraphic.checkType()) {
					throw new Throwable("几何图形类型和原有不一致，提交失败");
				}
				if (mEditLayer instanceof FeatureLayer) {
					FeatureLayer featureLayer = (FeatureLayer) mEditLayer;
					// Feature layers are written only through a GeoSqliteFeatureTable; any other
					// table leaves the result null, so no callback fires and the session is kept.
					if (featureLayer.getFeatureTable() instanceof GeoSqliteFeatureTable) {
						try {
							GeoSqliteFeatureTable featureTable = (GeoSqliteFeatureTable) featureLayer
									.getFeatureTable();
									featureTable.updateFeature((int) mEditGraphic.getId(), geometry);
									featureEditResult = new FeatureEditResult(true,
									(int) mEditGraphic.getId());
						} catch (Exception e) {
							throw e;
						}///end feature更新
					}///END 类型判断
				} else if (mEditLayer instanceof ArcGISFeatureLayer) {
					ArcGISFeatureLayer featureLayer = (ArcGISFeatureLayer) mEditLayer;
					// The ArcGIS path is asynchronous: a new Graphic carries the edited geometry
					// with the original symbol, attributes and id, and the inner callBack reports
					// completion and ends the session.
					Graphic graphic = new Graphic(geometry, mEditGraphic.getSymbol(),
							mEditGraphic.getAttributes());
					CoreUtils.setId(graphic, (int) mEditGraphic.getId());
					featureLayer.applyEdits(null, new Graphic[] { graphic }, null,
							callBack);
				} else if (mEditLayer instanceof GraphicsLayer) {
					GraphicsLayer graphicsLayer = (GraphicsLayer) mEditLayer;
					graphicsLayer.updateGraphic((int) mEditGraphic.getId(), geometry);
					featureEditResult = new FeatureEditResult(true,
							(int) mEditGraphic.getId());
				} else {
					throw new Throwable("图层类型不支持");
				}

				// On the synchronous paths the listener is told first and the session then ends; a
				// thrown failure skips cancel, so the edit stays available.
				if (mCallBackListener != null && featureEditResult != null)
					mCallBackListener
							.onCallBack(new FeatureEditResult[] { featureEditResult });
				if (featureEditResult != null)
					cancel();
			} catch (Throwable e) {
				if (mCallBackListener != null) {
					mCallBackListener.onError(e);
				}
			}
		}
	}

	/**
	 * Completion handler for applyEdits: it forwards only the second result array to the submit
	 * listener and ends the session on success, while errors leave the session open.
	 */
	private CallBackListener<FeatureEditResult[][]> callBack = new CallBackListener<FeatureEditResult[][]>() {

		@Override
		public void onError(Throwable throwable) {
			if (mCallBackListener != null) {
				mCallBackListener.onError(throwable);
			}
		}

		@Override
		public void onCallBack(FeatureEditResult[][] objs) {
			if (mCallBackListener != null) {
				mCallBackListener.onCallBack(objs[1]);
			}
			cancel();
		}
	};

	/**
	 * Ends the session: clears the target feature and layer, the drawn graphic and the undo and
	 * redo history. It also runs on enable changes, edit type changes and a newly set edit feature,
	 * discarding unsubmitted edits.
	 */
	private void cancel() {
		mEditGraphic = null;
		mEditLayer = null;
		mDrawEditGraphic.clear();
		mEditPath.Clear();
	}

	/**
	 * 设置要编辑的图层和要素
	 */
	public void setEditFeatrue(Layer layer, Feature feature) {
		// Null arguments are ignored and keep the current session; otherwise the old session is
		// cancelled so its history cannot apply to the new feature.
		if (feature != null && layer != null) {
			cancel();
			mEditLayer = layer;
			mEditGraphic = feature;
			mDrawEditGraphic.setActivate(mEditGraphic, this.graphicsLayer);
			if (mSelectListener != null) {
				ArrayList<Feature> listGraphics = new ArrayList<Feature>(
						1);
				listGraphics.add(mEditGraphic);
				// The select listener gets a one-element list, the same shape that tap selection
				// produces.
				mSelectListener.onSelect(layer, listGraphics);
			}
		}

	}

	private void setSelect(Layer layer, List<Feature> graphics) {
		mEditLayer = layer;
		mEditGraphic = graphics.get(0);
		mDrawEditGraphic.setActivate(mEditGraphic, this.graphicsLayer);
		if (mSelectListener != null) {
			ArrayList<Feature> listGraphics = new ArrayList<Feature>(
					1);
			listGraphics.add(mEditGraphic);
			mSelectListener.onSelect(layer, listGraphics);
		}
	}

	private List<Feature> selectLocationLayer(
			FeatureLayer layer, Point point, Envelope box, float x, float y) {
		if (!layer.isSelectable())
			return null;
		// Hit test in screen pixels with a 30-pixel tolerance; an empty result becomes null, which
		// the caller treats as no hit.
		long[] ids = layer
				.getFeatureIds(x, y, 30, 10);
		List<Feature> retFeatures = new ArrayList<Feature>();
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				Feature selectFeature = layer
						.getFeature(ids[i]);
				retFeatures.add(selectFeature);
			}
		}
		if (retFeatures.size() > 0)
			return retFeatures;
		return null;
	}

	private void onListener(EditPath.EditUnit editUnit, EditPathType type) {
		if (this.mGeometryUpdateListener != null) {
			// The reported Graphic combines the current drawn geometry and symbol with the
			// feature's attributes; if there is no drawn graphic, the list holds a single null.
			Graphic graphic = null;
			Graphic drawGraphic = mDrawEditGraphic.getDrawGraphic();
			if (drawGraphic != null) {
				graphic = new Graphic(drawGraphic
						.getGeometry(), drawGraphic.getSymbol(),
						mEditGraphic.getAttributes());
			}
			ArrayList<Graphic> list = new ArrayList<Graphic>(1);
			list.add(graphic);
			mGeometryUpdateListener.onGeometryUpdate(list);
			// Every change first fires onGeometryUpdate and then one callback chosen by type,
			// passing the unit's node index twice and -1 for the last two arguments.
			int index = editUnit.getCurrIndex();
			if (type == EditPathType.ADD_NODE) {
				mGeometryUpdateListener.onVertexAdd(graphic, index, index, -1, -1);
			} else if (type == EditPathType.DELETE_NODE) {
				mGeometryUpdateListener.onVertexDelete(graphic, index, index, -1, -1);
			} else if (type == EditPathType.UPDATE_NODE) {
				mGeometryUpdateListener.onVertexMove(graphic, index, index, -1, -1);
			} else if (type == EditPathType.MOVE_GEOMETRY) {
				mGeometryUpdateListener.onGeometryMove(list);
			}
		}
	}

}
