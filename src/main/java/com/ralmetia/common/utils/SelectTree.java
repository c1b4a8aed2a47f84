/*
 * Picks from totalList the nodes to show for the matches in rsList: each match, its whole ancestor
 * chain, and its direct children together with their ancestors. Nodes are linked by id and
 * parentId, deduplicated by id, and returned in first-visit order.
 */
package com.ralmetia.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SelectTree {
	private List<JSONObject> rs = new ArrayList<JSONObject>();
	private Set<String> idSet = new HashSet<String>();
	
	private List<JSONObject> totalList;
	private List<JSONObject> rsList;
	
	public SelectTree(List<JSONObject> totalList,List<JSONObject> rsList) {
		this.totalList=totalList;
		this.rsList = rsList;
	}
	
	public List<JSONObject> selectTreeNodes() {
		for (JSONObject c : rsList) {
			addPNode(c);
			addCNode(c);
		}
		return rs;
	}

	private void addCNode(JSONObject c) {
		for (JSONObject p : totalList) {
			// Only direct children are added. addPNode then walks back up to c, which the id check
			// skips.
			if (p.getString("parentId").equals(c.getString("id"))) {
				addPNode(p);
			}
		}
	}

	private void addPNode(JSONObject c) {
		add(c);
		String pid = c.getString("parentId");
		if (StringUtils.isNotBlank(pid)) {
			for (JSONObject p : totalList) {
				if (p.getString("id").equals(pid)) {
					addPNode(p);
				}
			}
		}
	}

	private boolean add(JSONObject c) {
		// idSet keeps rs free of duplicate ids, so a node reached again is ignored.
		boolean flag = idSet.add(c.getString("id"));
		if (flag) {
			rs.add(c);
		}
		return flag;
	}

	
	
}
