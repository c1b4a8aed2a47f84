/*
 * Plain string holder for one menu resource's fields.
 */
package com.ralmetia.common.entity;

/**
 * 菜单资源，对应redis中resources:&lt;id&gt;:info的hash；status为"1"表示有效
 */
public class ResourceObject {
	private String id;
	/**
	 * Holds the parent resource's id; GenerateResource attaches this resource under the resource
	 * whose id equals it.
	 */
	private String parentid;
	private String name;
	private String location;
	/**
	 * Text parsed as an int by GenerateResource when sorting siblings; a missing or non-numeric
	 * value counts as 0.
	 */
	private String order;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
