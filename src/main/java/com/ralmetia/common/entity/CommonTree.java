/*
 * Builds a tree from a flat set of data items linked by id and parent id, flattens it back into a
 * set, and converts it to and from XML with JAXB. toTree starts at the root the tree already
 * holds. For each node it scans the whole source set for items whose trimmed parent id equals the
 * node's id, wraps them in new nodes of the given class, and recurses depth first. toSet walks the
 * same child sets in preorder. Both XML methods need root to be set, because its runtime class
 * goes into the JAXB context.
 */
package com.ralmetia.common.entity;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@XmlRootElement(name="tree")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonTree<T extends AbstractTreeData<? super T>>{

	// 树根节点
	@XmlElement
	protected AbstractTreeNode<T> root;

	public CommonTree() {
		super();
	}
	public CommonTree(AbstractTreeNode<T> root) {
		super();
		this.root = root;
	}
	public AbstractTreeNode<T> getRoot() {
		return root;
	}

	public void setRoot(AbstractTreeNode<T> root) {
		this.root = root;
	}
	/**
	 * 按pId查找子节点集合属性
	 * @param srcList
	 * @param item
	 * @return
	 */
	private  Set<T> getChildrenItem(Set<T> srcList,T item){
		Set<T> children = new HashSet<T>();
		for (T it : srcList) {
			// trimToEmpty turns a null parent id into an empty string and strips spaces, so a
			// parent id of " 7 " matches id "7"; StringUtils.equals also accepts a null id without
			// throwing.
			if(StringUtils.equals(StringUtils.trimToEmpty(it.getParentId()), item.getId())){
				children.add(it);
			}
		}
		return children;
	}

	/**
	 * 添加子节点属性
	 * @param childrenList
	 * @return
	 */
	private  Set<AbstractTreeNode<T>> addChildrenNode(Set<T> childrenList,AbstractTreeNode<T> parentNode,Class<? extends AbstractTreeNode<T>> treeNodeClass){
		Set<AbstractTreeNode<T>> children= new HashSet<AbstractTreeNode<T>>();
		try {
			for (T t : childrenList) {
				// treeNodeClass needs an accessible no-arg constructor; a failure reaches the
				// caller.
				AbstractTreeNode<T>  c = treeNodeClass.newInstance(); 
				c.setData(t);
				c.setParent(parentNode);
				children.add(c);
			}
			// The parent's child set is replaced even when the loop adds nothing, so a leaf ends
			// with an empty set rather than null. Neither AbstractTreeNode nor CommonTreeNode
			// overrides equals or hashCode, so the HashSet keeps nodes by identity.
			parentNode.setChildren(children);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return children;
	}
	/**
	 * 将数据集转换为树
	 * @param srcSet 数据集
	 * @param root 树根
	 * @param treeNodeClass 树节点类
	 */
	public void dataList2Tree(Set<T> srcSet,AbstractTreeNode<T> root,Class<? extends AbstractTreeNode<T>> treeNodeClass){
		// The root must carry data, since getData() is called before the id check. A root whose id
		// is null is left with no children.
		if(root == null ||null == root.getData().getId()) return;
		// 获取当前节点的子节点
		Set<T> childrenSet = getChildrenItem(srcSet, root.getData());
		// 添加子节点
		Set<AbstractTreeNode<T>> childrenNodes = addChildrenNode(childrenSet, root, treeNodeClass);
		// 如果子节点为空，则结束迭代
		if(childrenSet.size() <=0) return;
		// 否则，迭代所有子节点
		for (AbstractTreeNode<T> treeNode : childrenNodes) {
			// Recursion ends only at nodes with no matching items, so the parent ids in srcSet
			// must form no cycle, and no item may name itself as its parent.
			dataList2Tree(srcSet, treeNode , treeNodeClass);
		}
	}

	/**
	 * 将树转换为set
	 * @param root 树根
	 */
	public Set<T> tree2Set(AbstractTreeNode<T> root,Set<T> destSet){
		// A null destSet starts a fresh set. The same set is passed down so every node's data
		// lands in one set, with duplicates merged by the data's equals.
		if(destSet == null){
			destSet = new HashSet<T>();
		}
		destSet.add(root.getData());
		Set<AbstractTreeNode<T>> childrenNode = root.getChildren();
		if(childrenNode != null){
			for (AbstractTreeNode<T> treeNode:childrenNode) {
				tree2Set(treeNode, destSet);
			}
		}
		return destSet;
	}
	/**
	 * 
	 * @param srcSet 数据集
	 * @param treeNodeClass 树节点类，继承自AbstractTreeNode
	 * @return
	 */
	public AbstractTreeNode<T> toTree(Set<T> srcSet,Class<? extends AbstractTreeNode<T>> treeNodeClass){
		// root must be set before this call, because the tree is built in place beneath it.
		dataList2Tree(srcSet, this.root,treeNodeClass);
		return this.root;
	}

	/**
	 * 将树转换为集合，只转换数据不转换节点
	 * @return
	 */
	public Set<T> toSet(){
		return tree2Set(this.root, new HashSet<T>());
	}
	
	/**
	 * 将树转换成xml形式的字符串
	 * @param clazzs	用于建立JAXBContext上下文的额外类
	 * @return	String	 XML形式的字符串
	 */
	@SuppressWarnings({"rawtypes"})
	public String tree2XML(Class... clazzs) {
		Set<Class> clazzSet = new HashSet<Class>();
		clazzSet.add(this.getClass());
		// root is declared as the abstract node type, so its concrete class must be registered for
		// JAXB to bind it; a null root fails here.
		clazzSet.add(root.getClass());
		clazzSet.addAll(Arrays.asList(clazzs));
		String xml = "";
		try {
			JAXBContext context = JAXBContext.newInstance(clazzSet.toArray(new Class[] {}));
			Marshaller marshal = context.createMarshaller();
			marshal.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,false/*true是加入换行和缩进,false只有一行文本*/);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			marshal.marshal(this, baos);
			// The marshaller writes UTF-8, its default encoding, so the bytes are decoded as UTF-8.
			xml = new String(baos.toByteArray(), StandardCharsets.UTF_8);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return xml;
	}
	
	/**
	 * 将xml形式的字符串转换成树
	 * @param xml
	 * @param clazzs
	 * @return	CommonTree
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public CommonTree xml2Tree(String xml,Class... clazzs) {
		Set<Class> clazzSet = new HashSet<Class>();
		clazzSet.add(this.getClass());
		// The context is built from this tree's own root, so the receiver needs a root even though
		// the result is a new tree and this one is left unchanged.
		clazzSet.add(root.getClass());
		clazzSet.addAll(Arrays.asList(clazzs));
		CommonTree tree = null;
		try {
			JAXBContext context = JAXBContext.newInstance(clazzSet.toArray(new Class[] {}));
			Unmarshaller unmarshal = context.createUnmarshaller();
			StringReader stringReader = new StringReader(xml);
			// 禁用DOCTYPE和外部实体，防止XXE
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			tree = (CommonTree) unmarshal.unmarshal(new SAXSource(xmlReader, new InputSource(stringReader)));
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException | SAXException e) {
			throw new RuntimeException(e);
		}
		return tree;
	}
	
	@Override
	public String toString() {
		return "CommonTree [root=" + root + "]";
	}

}
