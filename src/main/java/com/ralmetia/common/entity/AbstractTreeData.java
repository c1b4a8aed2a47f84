/*
 * Tree node base: a node gives its own id and its parent's id and can be ordered.
 */
package com.ralmetia.common.entity;

/**
 * 树节点数据基类，CommonTree按id和parentId把数据集组装成树
 */
public abstract class AbstractTreeData<T> implements Comparable<T> {

	public abstract String getId();

	public abstract String getParentId();
}
