/*
 * Builds a menu tree from a flat set of resources: generate finds the root by name, toResource
 * copies each resource into a Resource and recursively attaches the resources whose parent id
 * equals its id, and sortByOrder orders each level by its numeric order.
 */
package com.ralmetia.common.utils;

import com.ralmetia.common.entity.Resource;
import com.ralmetia.common.entity.ResourceObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.BeanUtils;

/**
 * 由资源集合生成菜单资源树
 */
public class GenerateResource {

	/**
	 * 返回名称为parentName的资源，其下按父id挂接集合中的全部后代资源，同级按order排序；
	 * 集合中没有该名称的资源时返回null
	 */
	public static Resource generate(Set<ResourceObject> resources, String parentName) {
		// If several resources share the name, the one met first in the set's iteration order
		// becomes the root.
		for (ResourceObject ro : resources) {
			if (StringUtils.equals(ro.getName(), parentName)) {
				return toResource(ro, resources);
			}
		}
		return null;
	}

	private static Resource toResource(ResourceObject ro, Set<ResourceObject> resources) {
		Resource r = new Resource();
		// Copies the same-named properties of the source resource into the new node.
		BeanUtils.copyProperties(ro, r);
		// Every level scans the whole set again, so building n nodes takes about n² comparisons.
		for (ResourceObject child : resources) {
			// A resource with a null id gets no children.
			if (ro.getId() != null && ro.getId().equals(child.getParentid())) {
				r.getChildren().add(toResource(child, resources));
			}
		}
		sortByOrder(r.getChildren());
		return r;
	}

	private static void sortByOrder(List<Resource> list) {
		Collections.sort(list, new Comparator<Resource>() {
			@Override
			public int compare(Resource a, Resource b) {
				// NumberUtils.toInt maps null or non-numeric text to 0; e.g. orders "10", "2" and
				// "x" sort as x (0), then 2, then 10.
				return NumberUtils.toInt(a.getOrder()) - NumberUtils.toInt(b.getOrder());
			}
		});
	}
}
