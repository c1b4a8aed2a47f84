/*
 * Tree node with an id, a parent id and a name; siblings are ordered by comparing their ids as
 * strings.
 */
package com.ralmetia.common.entity;

/**
 * 通用树节点数据，同层节点按id比较
 */
public class CommonTreeData extends AbstractTreeData<CommonTreeData> {
	private String id;
	private String parentId;
	private String name;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(CommonTreeData o) {
		// String.valueOf turns a null id into the text "null", so nulls compare without throwing;
		// e.g. "a" against a null id gives "a".compareTo("null"), which is negative.
		return String.valueOf(id).compareTo(String.valueOf(o.getId()));
	}
}
