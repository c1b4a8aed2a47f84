package com.ralmetia.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

/**
 * Java与JSon互转工具类
 */
public class GsonJavaJsonUtil {
	/**
	 * @param o 任意对象
	 * @return json字符串
	 * @Description:bean to Json object String
	 */
	@Deprecated
	public static String beanToJson(Object o) {
		return JSONObject.fromObject(o).toString();
	}
	
	/**
	 * The Gson methods (toJson, toJsonObject, fromJson) and the json-lib methods from net.sf.json
	 * are separate libraries. The deprecated methods all use json-lib.
	 */
	public static String toJson(Object o) {
		return new Gson().toJson(o);
	}
	public static JsonObject toJsonObject(Object o) {
		// Gson throws IllegalStateException here when o serializes to an array, a primitive or
		// null rather than an object.
		return new Gson().toJsonTree(o).getAsJsonObject();
	}

	/**
	 * @param o
	 * @return arrayToJson 数组转json生成json对象
	 * @Description:array to json
	 */
	public static String arrayToJson(Object o) {
		return JSONArray.fromObject(o).toString();
	}

	/**
	 * @param json
	 * @return List<T> 转化后的数组集合
	 * @Description:json to list
	 */
	public static <T> List<T> jsonToArray(String json, Class<T> clazz) {
		// Each array element is converted to clazz by json-lib. The list cast is unchecked.
		JSONArray jsonArray = JSONArray.fromObject(json);
		List<T> list = (List) JSONArray.toCollection(jsonArray, clazz);
		return list;
	}

	/**
	 * @param json
	 * @Description:将json字符串转化为javabean
	 * @param clazz
	 *            <class 类型>
	 * @return
	 */
	@Deprecated
	public static Object jsonToBean(String json, Class clazz) {
		// The cast throws ClassCastException when the top level of json is an array.
		JSONObject jsonObject = (JSONObject) JSONSerializer.toJSON(json);
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(clazz);
		return JSONSerializer.toJava(jsonObject, jsonConfig);
	}
	/**
	 * @param json
	 * @Description:将json字符串转化为json-lib对象(JSONObject或JSONArray)，非JSON字符串抛出JSONException
	 * @return
	 */
	public static Object jsonToBean(String json) {
		return JSONSerializer.toJSON(json);
	}
	@Deprecated
	public static <T> T jsonToBeanNew(String json, Class<T> clazz) {
		JSONObject jsonObject = (JSONObject) JSONSerializer.toJSON(json);
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(clazz);
		return (T) JSONSerializer.toJava(jsonObject, jsonConfig);
	}

	/**
	 * @param json
	 * @param map
	 *            HashMap<Object,Class>
	 * @Description:jsonToBean 将json字符串转化为javabean
	 * @param clazz
	 *            <class 类型>
	 * @return
	 */
	@Deprecated
	public static Object jsonToBean(String json, Class clazz, Map map) {
		// A null map falls back to the conversion without a class map.
		if (map == null) {
			return jsonToBean(json, clazz);
		}
		JSONObject jsonObject = (JSONObject) JSONSerializer.toJSON(json);
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setRootClass(clazz);
		jsonConfig.setClassMap(map);
		return JSONSerializer.toJava(jsonObject, jsonConfig);
	}

	/**
	 * @param json
	 * @param clazz
	 * @param collectionName 集合属性名
	 * @param clazzType 集合元素类型
	 * @return
	 */
	@Deprecated
	public static Object jsonToBeanWithCollection(String json, Class clazz, String collectionName, Class clazzType) {
		// The single entry tells json-lib which element type to build for the collection property
		// named collectionName.
		Map<String, Class> classMap = new HashMap<String, Class>();
		classMap.put(collectionName, clazzType);
		JSONObject jsonObject = JSONObject.fromObject(json);
		return JSONObject.toBean(jsonObject, clazz, classMap);
	}

	/**
	 * @param json
	 * @param clazz
	 * @param classMap
	 * @return
	 */
	@Deprecated
	public static Object jsonToBeanWithCollection(String json, Class clazz, Map<String, Class> classMap) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		return JSONObject.toBean(jsonObject, clazz, classMap);
	}
	@Deprecated
	public static <T> T jsonToBeanWithCollectionNew(String json, Class<T> paramClass, Map<String, Class> classMap) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		return (T) JSONObject.toBean(jsonObject, paramClass, classMap);
	}

	/**
	 * Gson returns null for null or empty input.
	 */
	public static <T> T fromJson(String json, Class<T> paramClass) {
		return new Gson().fromJson(json, paramClass);
	}
}
