/*
 * Interactive sketching control that builds and edits one point, line or polygon on a graphics
 * layer from touch gestures. Taps start the sketch, add vertices, insert mid-segment vertices,
 * select vertices or, for points, move the whole point. Pressing on the current vertex and
 * dragging moves it. Releasing records the total offset. Each change is stored as an edit unit in
 * editPath so undo and redo can replay it. Each recorded or replayed step notifies the optional
 * listener. Changing the geometry type, the layer or the enabled state clears both the sketch and
 * its history.
 */
package com.zalnero.android.framework.control;

import android.view.MotionEvent;

import com.zalnero.android.core.geometry.Geometry;
import com.zalnero.android.core.geometry.Point;
import com.zalnero.android.core.map.Graphic;
import com.zalnero.android.core.symbol.FillSymbol;
import com.zalnero.android.core.symbol.LineSymbol;
import com.zalnero.android.core.symbol.MarkerSymbol;
import com.zalnero.android.core.symbol.SimpleMarkerSymbol;
import com.zalnero.android.map.GraphicsLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图形绘制
 * 
 * 
 */
public class GraphicsPaint extends GraphicsControl {

	/**
	 * 控件模式 0:普通模式，-1：无编辑图形，2：拖动节点
	 */
	protected int mode = 0;

	/**
	 * Holds the sketch being edited; every gesture, undo and redo acts through it.
	 */
	protected DrawEditGraphic drawEditGraphic = new DrawEditGraphic();
	/**
	 * Undo/redo history; entries are built in addPath.
	 */
	protected EditPath editPath = new EditPath();

	/**
	 * Hit tolerance in screen units. It is multiplied by the map resolution and then squared
	 * before the hit tests, e.g. resolution 0.5 gives 20 map units, passed as 400.
	 */
	protected final int pointSize = 40;
	/**
	 * Map position where a vertex drag began; it stays fixed so the release can record the whole
	 * offset.
	 */
	protected Point mDownPoint;
	/**
	 * Last drag position; each move applies only the step made since this point.
	 */
	protected Point mMovePoint;

	private Geometry.Type geometryType;

	private OnGeometryUpdatedListener listener;

	public GraphicsPaint() {
		super();
		// Defaults to point so the control works before setGeometryType is called.
		geometryType = Geometry.Type.POINT;
		drawEditGraphic.setActivate(graphicsLayer, geometryType);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Clears sketch and history so toggling the control never resumes a stale edit.
		drawEditGraphic.clear();
		editPath.Clear();
		super.setEnabled(enabled);
	}

	public void setGeometryType(Geometry.Type geometryType) {
		drawEditGraphic.clear();
		editPath.Clear();
		// The type must be stored first because setActivate below receives it.
		this.geometryType = geometryType;
		drawEditGraphic.setActivate(graphicsLayer, geometryType);
	}

	@Override
	public void setGraphicsLayer(GraphicsLayer graphicsLayer) {
		// The layer must be assigned before the refresh below, which activates the sketch on it
		// and discards the current sketch and history.
		this.graphicsLayer = graphicsLayer;
		// 状态刷新
		setGeometryType(geometryType);
	}

	public void setOnGeometryUpdatedListener(OnGeometryUpdatedListener l) {
		listener = l;
	}

	// -------------------
	// 单指操作事件
	// -------------------

	@Override
	public boolean onSinglePointerDown(MotionEvent e) {

		// Reset on every press so a previous drag state does not carry over.
		mode = 0;

		// 判断当前是否是编辑状态
		if (drawEditGraphic.getUid() == -1) {
			// No sketch exists yet; the press is not consumed, and the tap that follows starts the
			// sketch in singleTap.
			mode = -1;
			return false;
		}

		// 点中节点
		Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
		double powerDistance = mapView.getResolution() * pointSize;
		powerDistance *= powerDistance;
		// Only the currently selected vertex can start a drag; other vertices are selected by a
		// tap, not a press.
		if (drawEditGraphic.hitCurrentNode(p, powerDistance)) {
			mode = 2;

			// mDownPoint is built as a new Point so it stays fixed while mMovePoint is updated in
			// place by setXY.
			mDownPoint = new Point(p.getX(), p.getY());
			mMovePoint = p.getCentroid();
			return true;
		}

		return false;
	}

	@Override
	public boolean onSinglePointerMove(MotionEvent e) {

		if (mode == 2) {
			Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
			// Incremental step, e.g. last position (10,5) and finger at (12,8) move the node by
			// (2,3), then mMovePoint becomes (12,8).
			Point offPoint = new Point(p.getX() - mMovePoint.getX(),
					p.getY() - mMovePoint.getY());
			// The node moves immediately; nothing enters the history until the finger lifts.
			drawEditGraphic.moveNode(offPoint);

			mMovePoint.setXY(p.getX(), p.getY());

			return true;
		}

		return false;
	}

	@Override
	public boolean onSinglePointerUp(MotionEvent e) {

		if (mode == 2) {
			// 点中顶点,手势移动状态
			// 记录操作
			Point offPoint = new Point(mMovePoint.getX() - mDownPoint.getX(),
					mMovePoint.getY() - mDownPoint.getY());
			// One UPDATE_NODE entry holds the whole drag, e.g. start (10,5) and final (15,9) give
			// (5,4), so one undo reverts the drag; a press with no movement records (0,0).
			addPath(EditPathType.UPDATE_NODE, offPoint);

			return true;
		}

		return false;
	}

	@Override
	public boolean onSingleTap(MotionEvent e) {
		Point p = mapView.toMapPoint(e.getX(0), e.getY(0));
		// singleTap returns 0 only when the current vertex was tapped, and that tap is not
		// consumed.
		if (singleTap(p) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * 手势点击操作
	 * 
	 * @param p
	 */
	protected int singleTap(Point p) {

		// 判断是否存在编辑节点
		if (drawEditGraphic.getUid() == -1) {
			// 不存在编辑图形，添加顶点，进入编辑状态
			drawEditGraphic.addPoint(p);
			addPath(EditPathType.ADD_NODE, p.getCentroid());
			// Return codes: 0 current vertex tapped, 1 sketch started, vertex appended or point
			// moved, 2 another vertex selected, 3 mid-segment vertex inserted.
			return 1;
		}

		// 点中节点
		// 点击当前节点
		double powerDistance = mapView.getResolution() * pointSize;
		powerDistance *= powerDistance;

		// Checked first so a tap on the selected vertex never selects, inserts or appends.
		if (drawEditGraphic.hitCurrentNode(p, powerDistance)) {
			// 点击到当前节点并编辑
			return 0;
		}

		// 点中节点
		int index = drawEditGraphic.hitTestNode(p, powerDistance);
		if (index != -1) {
			// 点中节点
			drawEditGraphic.setCurrentNode(index);
			// Selecting a vertex records no history, so undo skips selection changes.
			return 2;
		}

		// 点中插值节点
		index = drawEditGraphic.hitTestMiddleNode(p, powerDistance);
		if (index != -1) {
			// 插入节点
			drawEditGraphic.insterPoint(index);
			// The recorded position and index are read after the insertion, from whatever node
			// insterPoint left current.
			addPath(EditPathType.ADD_NODE, drawEditGraphic
					.getCurrentNode().getGeometry().getCentroid());
			return 3;
		}

		if (geometryType == Geometry.Type.POINT) {
			// 平移点图形
			Point lastP = (Point) drawEditGraphic.getDrawGraphic().getGeometry();
			Point offlen = new Point(p.getX() - lastP.getX(), p.getY()
					- lastP.getY());
			// For a point sketch, a tap elsewhere moves the point there, e.g. point (3,4) tapped
			// at (7,1) gives offset (4,-3), recorded as MOVE_GEOMETRY.
			drawEditGraphic.moveGeometry(offlen);
			addPath(EditPathType.MOVE_GEOMETRY, offlen);
		} else {
			// 添加并跟随添加点（在点操作之前添加点）
			drawEditGraphic.addPoint(p);
			// Line and polygon sketches append a vertex at the tap position.
			addPath(EditPathType.ADD_NODE, p.getCentroid());
		}

		return 1;
	}

	private void addPath(EditPathType type, Point p) {

		// Captures the current node index at the moment of recording; the listener receives it
		// later as the vertex index.
		EditPath.EditUnit editUnit = new EditPath.EditUnit(type,
				drawEditGraphic.getCurrentNodeIndex(), p);

		editPath.addEditUnit(editUnit);

		// 回调
		onListener(editUnit, editUnit.getEditType());
	}

	// -------------------
	// 配置属性
	// -------------------

	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	/**
	 * 点图形标注
	 * 
	 * @return
	 */
	public MarkerSymbol getMarkerSymbol() {

		// This and the symbol accessors below only delegate to drawEditGraphic; nothing is stored
		// in this control.
		return drawEditGraphic.getMarkerSymbol();
	}

	public void setMarkerSymbol(MarkerSymbol value) {

		drawEditGraphic.setMarkerSymbol(value);
	}

	/**
	 * 线图形标注
	 * 
	 * @return
	 */
	public LineSymbol getLineSymbol() {

		return drawEditGraphic.getLineSymbol();
	}

	public void setLineSymbol(LineSymbol value) {

		drawEditGraphic.setLineSymbol(value);
	}

	/**
	 * 多边形图形标注
	 * 
	 * @return
	 */
	public FillSymbol getFillSymbol() {

		return drawEditGraphic.getFillSymbol();
	}

	public void setFillSymbol(FillSymbol value) {

		drawEditGraphic.setFillSymbol(value);
	}

	/**
	 * 顶点标记
	 * 
	 * @return
	 */
	public MarkerSymbol getVertexSymbol() {

		return drawEditGraphic.getNodeSymbol();
	}

	public void setVertexSymbol(SimpleMarkerSymbol value) {

		drawEditGraphic.setNodeSymbol(value);
	}

	/**
	 * 选中顶点符号
	 * 
	 * @return
	 */
	public MarkerSymbol getSelectVertexSymbol() {

		return drawEditGraphic.getLightNodeSymbol();
	}

	public void setSelectVertexSymbol(SimpleMarkerSymbol value) {

		drawEditGraphic.setLightNodeSymbol(value);
	}

	/**
	 * 中间顶点符号
	 * 
	 * @return
	 */
	public MarkerSymbol getMiddleVertexSymbol() {

		return drawEditGraphic.getMiddleNodeSymbol();
	}

	public void setMiddleVertexSymbol(SimpleMarkerSymbol value) {

		drawEditGraphic.setMiddleNodeSymbol(value);
	}

	// ------------------
	// 返回信息
	// ------------------

	public boolean undo() {

		EditPath.EditUnit editUnit = editPath.getPreEditUnit();
		if (editUnit == null) {
			// Nothing left to undo.
			return false;
		}

		drawEditGraphic.undoEditUnit(editUnit);
		// 回调
		if (editUnit.getEditType() == EditPathType.ADD_NODE) {
			// Undoing an add is reported as a delete, and the reverse, so listeners see what the
			// undo actually did; other types keep their own type.
			onListener(editUnit, EditPathType.DELETE_NODE);
		} else if (editUnit.getEditType() == EditPathType.DELETE_NODE) {
			onListener(editUnit, EditPathType.ADD_NODE);
		} else {
			onListener(editUnit, editUnit.getEditType());
		}

		return true;
	}

	public boolean redo() {

		EditPath.EditUnit editUnit = editPath.getNextEditUnit();
		if (editUnit == null) {
			return false;
		}

		drawEditGraphic.redoEditUnit(editUnit);

		// 回调
		onListener(editUnit, editUnit.getEditType());

		return true;
	}

	private void onListener(EditPath.EditUnit editUnit, EditPathType type) {

		if (listener != null) {
			// If there is no drawn graphic, g stays null and the list holds one null entry.
			Graphic g = null;

			if (drawEditGraphic.getDrawGraphic() != null) {
				// Wraps the current geometry and symbol in a new Graphic object for the listener.
				g = new Graphic(drawEditGraphic.getDrawGraphic().getGeometry(),
						drawEditGraphic.getDrawGraphic().getSymbol());
			}

			List<Graphic> gl = new ArrayList<Graphic>(1);
			gl.add(g);

			// onGeometryUpdate fires for every change, before the more specific callback.
			listener.onGeometryUpdate(gl);

			// The recorded node index is passed twice, and the last two arguments are always -1;
			// an UPDATE_NODE-typed change reports onVertexMove.
			int index = editUnit.getCurrIndex();
			if (type == EditPathType.ADD_NODE) {
				listener.onVertexAdd(g, index, index, -1, -1);
			} else if (type == EditPathType.DELETE_NODE) {
				listener.onVertexDelete(g, index, index, -1, -1);
			} else if (type == EditPathType.UPDATE_NODE) {
				listener.onVertexMove(g, index, index, -1, -1);
			} else if (type == EditPathType.MOVE_GEOMETRY) {
				listener.onGeometryMove(gl);
			}
		}
	}
}
