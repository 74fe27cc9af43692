package com.zalnero.android.framework.control;

/**
 * The kinds of edit recorded in an EditPath history.
 */
public enum EditPathType
{
	/** 添加新的节点 **/
	ADD_NODE,

	/** 更新节点 **/
	UPDATE_NODE,

	/** 删除节点 **/
	DELETE_NODE,

	/** 移动对象 **/
	MOVE_GEOMETRY;
}
