package com.ralmetia.common.utils;

/**
 * redis中通用数据、用户角色和菜单资源的key格式，%s处填入名称或id
 */
public class RedisKeyConstants {
	/** 通用数据名称 -> 通用数据id (string) */
	public static final String COMMONDATA_NAME_ID = "commondatas:name:%s";
	/** 通用数据id -> 通用数据属性 (hash)，getCommondataByParentName中的SORT按此格式读取 */
	public static final String COMMONDATA_BASE_INFO = "commondatas:%s:info";
	/** 通用数据id -> 子数据id集合 (set) */
	public static final String COMMONDATA_RELATIONSHIP = "commondatas:%s:children";
	/** 资源名称 -> 资源URL (hash) */
	public static final String RESOURCE_NAME_LOCATION_REL = "resources:name:location";
	/** 用户id -> 角色名集合 (set) */
	public static final String USER_ROLE = "users:%s:roles";
	/** 全部资源id (set) */
	public static final String RESOURCE_LIST = "resources:ids";
	/** 资源id -> 可使用该资源的角色名集合 (set) */
	public static final String MENU_ROLE_PERMISSION = "resources:%s:roles";
	/** 资源id -> 资源属性 (hash) */
	public static final String RESOURCE_BASE_INFO = "resources:%s:info";
}
