/*
 * Plain string holder for one common datum; the fields match the hash fields id, parentid, name,
 * value, label and order that AppContextTest.putDatum writes.
 */
package com.ralmetia.common.entity;

/**
 * 通用数据(系统参数)，对应redis中commondatas:&lt;id&gt;:info的hash
 */
public class CommonObject {
	private String id;
	/**
	 * For a top-level datum the test data store the text "null" here, since putDatum writes
	 * String.valueOf of a null parent id.
	 */
	private String parentid;
	private String name;
	private String label;
	private String value;
	/**
	 * Kept as text, so any numeric ordering has to parse it.
	 */
	private String order;
	private String attribute;
	private String desc;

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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
