package com.ralmetia.common.entity;

import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

/**
 * 树节点基类，树节点可继承该类，自定义节点数据实现
 * 强制指明了子类需要实现的两个方法
 */
public abstract class AbstractTreeNode<T extends Comparable<? super T> > implements Comparable<AbstractTreeNode<T>> {
	/**
	 * The constructor stores children, parent and data as given, without copying; the no-arg
	 * constructor leaves children null, which tree2Set treats as a leaf.
	 */
	private Set<AbstractTreeNode<T>> children;
	private AbstractTreeNode<T> parent;
	protected T data;
	public AbstractTreeNode(){
		
	}
	/**
	 * 构造方法，用来传参初始化树节点
	 * @param children	当前节点的子节点集合
	 * @param parent	当前节点的父节点
	 * @param data		当前节点的具体数据(由树中的数据填充)
	 */
	public AbstractTreeNode(Set<AbstractTreeNode<T>> children,AbstractTreeNode<T> parent,T data){
		this.children = children;
		this.parent = parent;
		this.data = data;
	}
	/**
	 * 获得当前树节点的子节点集合
	 * @return
	 */
	public Set<AbstractTreeNode<T>> getChildren(){
		return children;
	}
	/**
	 * 设置当前树节点的子节点集合
	 * @param children
	 */
	public void setChildren(Set<AbstractTreeNode<T>> children) {
		this.children = children;
	}
	/**
	 * 获取当前树节点的父节点
	 * @return
	 */
	@XmlTransient
	public AbstractTreeNode<T> getParent() {
		return parent;
	}
	/**
	 * 设置当前树节点的父节点
	 * @param parent
	 */
	public void setParent(AbstractTreeNode<T> parent) {
		this.parent = parent;
	}
	/**
	 * 抽象方法：根据不同的需求实现不同的具体节点数据
	 * @return
	 */
	@XmlTransient
	public abstract T getData();
	/**
	 * 抽象方法：设置具体的树节点数据
	 * @param data
	 */
	public abstract void setData(T data);
	
	public static void main(String[] args) {
	}
	/**
	 * 同一层次节点比较
	 * 按数据内容比较
	 */
	public int compareTo(AbstractTreeNode<T> toCompare) {
		// Data is compared only when both nodes hold the same parent instance (identity, not
		// equals); otherwise the comparison throws.
		int result = 0;
		if(this.parent == toCompare.parent){
			result = data.compareTo(toCompare.getData());
		}else{
			throw new RuntimeException("不同层次节点不可比较！");
		}
		return result;
	}
}
