/*
 * Unit tests for the tree, selection, column-reading and paging helpers, run on data built in each
 * test with no Spring context. The tree test turns a flat set of CommonTreeData into nodes under a
 * given root, flattens it back, and round-trips it through XML. The select-tree test picks nodes
 * from a parent-linked list of JSON objects. The remaining tests check how ColumnsRead reads a
 * column spec and how PageObject counts and clamps pages. Each test stands alone with no shared
 * state.
 */
package com.ralmetia.common.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmetia.common.utils.ColumnsRead;
import com.ralmetia.common.utils.SelectTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.junit.Test;

/** CommonTree with CommonTreeNode and CommonTreeData, SelectTree, ColumnsRead and PageObject. */
public class TreesAndPagesTest {

	/**
	 * Builds a datum whose name is "n" plus its id, so a name can be checked after the XML round
	 * trip.
	 */
	private static CommonTreeData data(String id, String parentId) {
		CommonTreeData data = new CommonTreeData();
		data.setId(id);
		data.setParentId(parentId);
		data.setName("n" + id);
		return data;
	}

	private static Set<String> ids(Set<CommonTreeData> set) {
		Set<String> ids = new HashSet<String>();
		for (CommonTreeData data : set) {
			ids.add(data.getId());
		}
		return ids;
	}

	private static Set<String> nodeIds(Set<AbstractTreeNode<CommonTreeData>> nodes) {
		Set<String> ids = new HashSet<String>();
		for (AbstractTreeNode<CommonTreeData> node : nodes) {
			ids.add(node.getData().getId());
		}
		return ids;
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void commonTreeBuildsFlattensAndRoundTripsThroughXml() {
		CommonTree<CommonTreeData> tree = new CommonTree<CommonTreeData>(new CommonTreeNode<CommonTreeData>(null, null, data("1", null)));
		// Parent " 1 " has spaces yet is expected to attach to 1, while 5 names a parent 9 that is
		// absent and is expected to be dropped.
		Set<CommonTreeData> flat = new HashSet<CommonTreeData>(Arrays.asList(data("2", "1"), data("3", " 1 "), data("4", "2"), data("5", "9")));
		// CommonTreeNode.class is a raw Class, so a raw cast is needed to pass it where a node
		// class for CommonTreeData is typed.
		AbstractTreeNode<CommonTreeData> root = tree.toTree(flat, (Class) CommonTreeNode.class);

		assertEquals(new HashSet<String>(Arrays.asList("2", "3")), nodeIds(root.getChildren()));
		for (AbstractTreeNode<CommonTreeData> child : root.getChildren()) {
			// Only 2 has a child (4); 3 has none.
			assertEquals(child.getData().getId().equals("2") ? Collections.singleton("4") : Collections.emptySet(), nodeIds(child.getChildren()));
			assertEquals(root, child.getParent());
		}
		// The flattened set has the root and every attached node, but not the orphan 5.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")), ids(tree.toSet()));

		String xml = tree.tree2XML();
		CommonTree<CommonTreeData> back = tree.xml2Tree(xml);
		// The XML copy must yield the same ids and keep the root's name.
		assertEquals(ids(tree.toSet()), ids(back.toSet()));
		assertEquals("n1", back.getRoot().getData().getName());
	}

	@Test
	public void selectTreeKeepsNodesTheirAncestorsAndChildren() {
		List<JSONObject> total = new ArrayList<JSONObject>();
		// Pairs are id and parentId; an empty parent marks a root, so 1 and 6 are roots and the
		// chain runs 1, 2, 3, 4 with 5 also under 1.
		for (String[] node : new String[][] { { "1", "" }, { "2", "1" }, { "3", "2" }, { "4", "3" }, { "5", "1" }, { "6", "" } }) {
			total.add(new JSONObject().element("id", node[0]).element("parentId", node[1]));
		}
		List<String> ids = new ArrayList<String>();
		// Selects 3 and then 2, in that order.
		for (JSONObject node : new SelectTree(total, Arrays.asList(total.get(2), total.get(1))).selectTreeNodes()) {
			ids.add(node.getString("id"));
		}
		// The selected nodes come first in the given order, then ancestor 1, then 4 as a child of
		// 3; 2 appears once though it is both selected and an ancestor, and 5 and 6 are left out.
		assertEquals(Arrays.asList("3", "2", "1", "4"), ids);
	}

	@Test
	public void columnsReadTakesTextOrHeader() {
		// text wins over header when both are present; header is used when text is missing; an
		// entry with neither gives null in both arrays.
		ColumnsRead read = new ColumnsRead("[{text:'名称',header:'x',dataIndex:'name'},{header:'数量',dataIndex:'count'},{text:'无'}]");
		assertArrayEquals(new String[] { "名称", "数量", null }, read.getHeads());
		assertArrayEquals(new String[] { "name", "count", null }, read.getNames());
		// A blank spec gives null heads rather than an empty array.
		assertNull(new ColumnsRead(" ").getHeads());
	}

	@Test
	public void pageObjectCountsPagesAndMovesPastPagesToTheLast() {
		// 31 rows at 15 a page need 3 pages, since 31 / 15 = 2 with 1 row over.
		PageObject page = new PageObject(Collections.emptyList(), 31, 2, 15);
		assertEquals(3, page.getPageNum());
		assertEquals(2, page.getPageNo());
		// A page number past the end is moved to the last page, 3.
		assertEquals(3, new PageObject(Collections.emptyList(), 31, Integer.MAX_VALUE, 15).getPageNo());
		// 30 rows fill exactly 2 pages, so page 7 becomes 2.
		assertEquals(2, new PageObject(Collections.emptyList(), 30, 7, 15).getPageNo());
		// Page count follows the total when it changes; 0 rows give 0 pages.
		page.setTotal(0);
		assertEquals(0, page.getPageNum());
	}
}
