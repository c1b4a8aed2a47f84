/*
 * Reads shared reference data, user roles and menu resources from Redis through BaseRedisDao
 * helpers. A common-data entry is reached by its name key, which holds the id, and then read from
 * that id's info hash. Children of a parent are read with one Redis SORT over the parent's
 * relationship set. Resources visible to a set of roles are found by scanning every resource id's
 * permission set; the valid ones go to GenerateResource.generate together with a parent name.
 */
package com.ralmetia.common.dao.redis;

import com.ralmetia.common.entity.CommonObject;
import com.ralmetia.common.entity.Resource;
import com.ralmetia.common.entity.ResourceObject;
import com.ralmetia.common.utils.GenerateResource;
import com.ralmetia.common.utils.RedisKeyConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.connection.SortParameters;
import org.springframework.data.redis.core.BulkMapper;
import org.springframework.data.redis.core.query.SortQuery;
import org.springframework.data.redis.core.query.SortQueryBuilder;
import org.springframework.data.redis.hash.DecoratingStringHashMapper;
import org.springframework.data.redis.hash.HashMapper;
import org.springframework.data.redis.hash.JacksonHashMapper;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("serial")
public class BaseCommonRedisDao extends BaseRedisDao{
	/**
	 * Both mappers turn a flat string hash into the entity through Jackson, so hash field names
	 * must match the entity's properties.
	 */
	private final HashMapper<CommonObject, String, String> commonMapper = new DecoratingStringHashMapper<CommonObject>(
			new JacksonHashMapper<CommonObject>(CommonObject.class));
	private final HashMapper<ResourceObject, String, String> rMapper = new DecoratingStringHashMapper<ResourceObject>(
			new JacksonHashMapper<ResourceObject>(ResourceObject.class));
	
	/**
	 * 通过name找到id，再由id找到该通用数据
	 */
	public CommonObject getCommondataByName(String name) {
		String idName = String.format(RedisKeyConstants.COMMONDATA_NAME_ID, name);
		boolean hasKey = this.hasKey(idName);
		if(hasKey){
			// The name key holds the entry's id, which is substituted into the info-hash key.
			String key = valueOps().get(idName);
			Set<Map.Entry<String, String>> entitys = redisMap(String.format(RedisKeyConstants.COMMONDATA_BASE_INFO, key)).entrySet();
			Map<String, String> map = new HashMap<String, String>();
			for(Map.Entry<String, String> entity : entitys){
				map.put(entity.getKey(), entity.getValue());
			}
			return commonMapper.fromHash(map);
		}else{
		    // An unknown name gives null, not an empty object.
		    return null;
		}
	}
	
	public List<CommonObject> getCommondataByParentName(String parentName) {
		String idName = String.format(RedisKeyConstants.COMMONDATA_NAME_ID, parentName);
		boolean hasKey = this.hasKey(idName);
		if(hasKey){
		    String pid = findKey(idName);
		    boolean isEmpty = redisSet(String.format(RedisKeyConstants.COMMONDATA_RELATIONSHIP, pid)).isEmpty();
		    if(isEmpty){
		    	// A parent with no children also gives null rather than an empty list.
		    	return null;
		    }
			String key = String.format(RedisKeyConstants.COMMONDATA_RELATIONSHIP, pid);
			// SORT takes the child ids in the relationship set, replaces * with each id, and
			// orders by that child's info "order" field. Without ALPHA, Redis compares these
			// values as numbers. Each GET then fetches one info field per child, in the order
			// listed here.
			SortQuery<String> query = SortQueryBuilder
			.sort(key)
			.by("commondatas:*:info->order")
			.order(SortParameters.Order.ASC)
			.get("commondatas:*:info->id")
			.get("commondatas:*:info->parentid")
			.get("commondatas:*:info->name")
			.get("commondatas:*:info->label")
			.get("commondatas:*:info->value")
			.get("commondatas:*:info->order")
			.get("commondatas:*:info->attribute")
			.get("commondatas:*:info->desc").build();
			// Each bulk holds the eight GET values of one child in the same order as the get calls
			// above; changing one order without the other assigns values to the wrong fields.
			BulkMapper<CommonObject, String> hm = new BulkMapper<CommonObject, String>() {
				@Override
				public CommonObject mapBulk(List<String> bulk) {
					CommonObject o = new CommonObject();
					Iterator<String> iterator = bulk.iterator();
					o.setId(iterator.next());
					o.setParentid(iterator.next());
					o.setName(iterator.next());
					o.setLabel(iterator.next());
					o.setValue(iterator.next());
					o.setOrder(iterator.next());
					o.setAttribute(iterator.next());
					o.setDesc(iterator.next());
					return o;
				}
			};

			return getRedisTemplate().sort(query, hm);
		}else{
		    return null;
		}
	}
	
	/**
	 * Scans the whole resource hash and returns the field whose value equals actionUrl; a null
	 * actionUrl or no match returns an empty string.
	 */
	public String getModuleNameByActionUrl(String actionUrl){
		Set<Map.Entry<String, String>> entrys = redisMap(RedisKeyConstants.RESOURCE_NAME_LOCATION_REL).entrySet();
		for(Map.Entry<String, String> entry : entrys){
			String key = entry.getKey();
			String value = entry.getValue();
			if(value != null && value.equals(actionUrl)){
				return key;
			}
		}
		return "";
	}
	
	public List<String> getUserRoles(String userId){
		   String[] names = getUserRole(userId);
		   List<String> roles =  null;
		   // Returns null rather than an empty list when the user has no roles; otherwise the list
		   // is fixed-size, backed by the array.
		   if(names != null && names.length != 0){
			   roles = Arrays.asList(names);
		   }
		  return roles;
	}
	
	private String[] getUserRole(String userId){
		// A missing role key yields an empty array.
		String[] roles = {};
		String key = String.format(RedisKeyConstants.USER_ROLE, userId);
		if(this.hasKey(key)){
			 Set<String> roleNames = redisSet(key);
			 roles = roleNames.toArray(new String[0]);
		 }
		return roles;
	}
	
	public ResourceObject getByKey(String key){
		Set<Map.Entry<String, String>> entitys = redisMap(key).entrySet();
		Map<String, String> map = new HashMap<String, String>();
		for(Map.Entry<String, String> entity : entitys){
			map.put(entity.getKey(), entity.getValue());
		}
		return rMapper.fromHash(map);
	}
    
	
	/**
	 * For each resource id, the roles are tried in turn. The first one found in the permission set
	 * loads the resource, and break stops further role checks, so each resource is loaded at most
	 * once. Example: roles [admin, audit], and a menu permitted only to audit: admin misses, audit
	 * hits, and the resource is added only if its status is "1".
	 */
	public Set<ResourceObject> queryResourceByRoleNames(Collection<String> roleNames){
		Set<ResourceObject> records = new HashSet<ResourceObject>();
		 String[] menuids = redisSet(RedisKeyConstants.RESOURCE_LIST).toArray(new String[0]);
	        for(String menuid : menuids){
	        	String key = String.format(RedisKeyConstants.MENU_ROLE_PERMISSION, menuid);
	        	for(String roleName : roleNames){
	                boolean isContain = redisSet(key).contains(roleName);
	                if(isContain){
	                    ResourceObject resource = getByKey(String.format(RedisKeyConstants.RESOURCE_BASE_INFO, menuid));
	                    if("1".equals(resource.getStatus())){//有效的才放入records
	                       records.add(resource);
	                    }
	                    break;
	                }
	            }
	        }
	        return records;
	}
	
	public Resource queryResourceByRoleNamesAndParentName(Collection<String> roleNames, String parentName){
		Set<ResourceObject> totalRs = this.queryResourceByRoleNames(roleNames);
		// The count is printed to standard output, not to a logger.
		System.out.println("获取角色资源成功，总数：" + totalRs.size());
		return GenerateResource.generate(totalRs, parentName);
		
	}

}
