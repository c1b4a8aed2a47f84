/*
 * Menu tree node: a resource's own fields plus its child nodes, which GenerateResource fills in.
 */
package com.ralmetia.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单资源树节点：资源本身及其子资源
 */
public class Resource extends ResourceObject {
	/**
	 * Starts as an empty list, so children can be added without a null check.
	 */
	private List<Resource> children = new ArrayList<Resource>();

	public List<Resource> getChildren() {
		return children;
	}

	public void setChildren(List<Resource> children) {
		this.children = children;
	}
}
