/*
 * Stores node data in the inherited data field and binds to JAXB through properties. Data is
 * written as an element of type CommonTreeData, and the parent link stays out of the XML because
 * its getter is marked transient.
 */
package com.ralmetia.common.entity;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * 继承自AbstractTreeNode
 * T是这个CommonTreeNode的节点数据模型
 * @param <T> AbstractTreeData
 */
@XmlRootElement(name = "treeNode")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class CommonTreeNode <T extends AbstractTreeData<? super T>> extends AbstractTreeNode<T>{
	
	public CommonTreeNode() {
		super();
	}

	public CommonTreeNode(Set<AbstractTreeNode<T>> children,
			AbstractTreeNode<T> parent, T data) {
		super(children, parent, data);
	}
	@Override
	@XmlElement(type = CommonTreeData.class)
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "CommomTreeNode [data=" + data + "]";
	}

}
