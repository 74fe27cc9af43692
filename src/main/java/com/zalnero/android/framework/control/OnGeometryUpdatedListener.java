package com.zalnero.android.framework.control;

import com.zalnero.android.core.map.Graphic;

import java.util.List;

/**
 * 
 * 图形更新监听接口（包含顶点编辑操作）
 * 
 */
public interface OnGeometryUpdatedListener {
	/**
	 * 图形更新
	 * @param graphics
	 */
	public void onGeometryUpdate(List<Graphic> graphics);
	
	/**
	 * 图形平移完成
	 * @param graphics
	 */
	public void onGeometryMove(List<Graphic> graphics);

	/**
	 * 添加顶点完成
	 * 
	 * @param g
	 * @param i
	 * @param j
	 * @param k
	 * @param m
	 */
	public void onVertexAdd(Graphic g, int i, int j, int k, int m);

	/**
	 * 顶点平移完成
	 * @param g
	 * @param i
	 * @param j
	 * @param k
	 * @param m
	 */
	public void onVertexMove(Graphic g, int i, int j, int k, int m);

	/**
	 *  顶点删除完成
	 * @param g
	 * @param i
	 * @param j
	 * @param k
	 * @param m
	 */
	public void onVertexDelete(Graphic g, int i, int j, int k, int m);

}
