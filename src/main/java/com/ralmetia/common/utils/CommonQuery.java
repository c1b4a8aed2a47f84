/*
 * Turns query parameters, from a request or a JSONObject, into a filtered and renamed parameter
 * set, then into an SQL/HQL condition fragment with ? placeholders and an Oracle row-number paging
 * fragment. The config maps white, black and conver are built by toMap from a config Map.
 * getCommonQuery stores the raw parameters in originalData and runs initFormatData to fill
 * formatData. getSqlStr reads formatData and getOracleLimit reads originalData, so getCommonQuery
 * must run before either method has anything to work on. formatKey is independent of that state
 * and renames the keys of result rows.
 */
package com.ralmetia.common.utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主要功能是将数据进行格式化处理成可以直接应用的对象
 * <p>
 * 现有处理主要为黑名单和白名单两种，黑名单就是对于指定的参数进行丢弃操作，
 * 白名单则是只提供指定的参数，其他参数进行丢弃
 * 默认为提供所有参数，同时开启白名单和黑名单的时候，黑名单中的参数仍会被丢弃
 * <p>
 * 缺陷：现在只能处理简单的列名匹配，不能处理计算项
 */

public class CommonQuery {
    private Logger log = LoggerFactory.getLogger(CommonQuery.class);

    private JSONObject originalData = new JSONObject(); // 默认提供的查询参数对象
    private JSONObject formatData = new JSONObject(); // 默认处理好的参数对象
    private boolean isFormat = false; // 默认未处理过

    // 配置项的键名
    public static final String WHITE_LIST_STR = "white";
    public static final String BLACK_LIST_STR = "black";
    public static final String CONVER_LIST_STR = "conver";

    // 使用Map类型便于快速匹配
    public Map white = new HashMap();   // 默认不使用白名单匹配
    /**
     * Meaning of the maps: an empty white map lets every key through, a key in black is always
     * dropped, and conver maps a parameter name to the name written into the query.
     */
    public Map black = new HashMap();   // 默认不使用黑名单匹配
    public Map conver = new HashMap();  // 默认不使用缩写转换匹配

    public CommonQuery() {
        super();
    }

    // 根据设置创建一个查询对象
    private CommonQuery(Map config) {
        // A key missing from config keeps the default empty map; each value present goes through
        // toMap.
        if (config.containsKey(WHITE_LIST_STR)) {
            this.white = toMap(config.get(WHITE_LIST_STR));
        }
        if (config.containsKey(BLACK_LIST_STR)) {
            this.black = toMap(config.get(BLACK_LIST_STR));
        }
        if (config.containsKey(CONVER_LIST_STR)) {
            this.conver = toMap(config.get(CONVER_LIST_STR));
        }
    }

    // 根据参数和设置创建一个查询对象，同时生成处理过的参数对象
    public CommonQuery(JSONObject query, Map config) {
        // this(config) runs first, so the filters are in place before getCommonQuery formats the
        // query.
        this(config);
        this.getCommonQuery(query);
    }

    // 根据提供的参数对象和设置参数，生成处理过的参数对象
    public void initFormatData() {
        formatData = new JSONObject();
        Iterator iter = originalData.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Each value in originalData must be a String; another type throws ClassCastException
            // here.
            String data = (String) originalData.get(key);
            // With white {a,b} and black {b}, only a passes, because black overrides white.
            if ((white == null || white.containsKey(key) || white.isEmpty())
                    && !black.containsKey(key)) {
                // Renaming happens only for non-blank values; blank values are dropped under
                // either name.
                if (conver.containsKey(key) && StringUtils.isNotBlank(data)) {
                    formatData.element((String) conver.get(key), data);
                } else if (StringUtils.isNotBlank(data)) {
                    formatData.element(key, data);
                } else {
                    log.info("[key]" + key + "已忽略数据无意义" + data);
                }
            }
        }
        this.isFormat = true;
    }

    // 默认后缀是携带了查询方式的，现在根据后缀名称将参数集合拼接成可以Hql/Sql的语句
    // 注意此指令将会把查询参数添加到param集合中，请注意校验
    public String getSqlStr(List<String> params) {
        // Each kept key adds " and <column> <op> ?" and appends its value to params in the same
        // order, so placeholders and parameters line up. The key's suffix selects the operator:
        // name_like = "ab" gives " and name like ?" with "%ab%". An empty formatData gives " ".
        JSONObject obj = formatData;
        String hql = "";
        Iterator iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            // 列名直接拼接进语句，只允许字母、数字、下划线和点
            if (!key.matches("[\\w.]+")) {
                log.info("[key]" + key + "已忽略非法列名");
                // A skipped key adds no parameter, so the alignment between placeholders and
                // params holds.
                continue;
            }
            if (key.endsWith("_like")) {
                String value = "%" + obj.getString(key) + "%";
                key = key.substring(0, key.length() - 5);
                hql += " and " + key + " like ?";
                params.add(value);
            } else if (key.endsWith("_Llike")) {
                String value = "%" + obj.getString(key);
                key = key.substring(0, key.length() - 6);
                hql += " and " + key + " like ?";
                params.add(value);
            } else if (key.endsWith("_Rlike")) {
                String value = obj.getString(key) + "%";
                key = key.substring(0, key.length() - 6);
                hql += " and " + key + " like ?";
                params.add(value);
            } else if (key.endsWith("_start")) {
                String value = obj.getString(key);
                key = key.substring(0, key.length() - 6);
                hql += " and " + key + " >= ?";
                params.add(value);
            } else if (key.endsWith("_end")) {
                String value = obj.getString(key);
                key = key.substring(0, key.length() - 4);
                hql += " and " + key + " < ?";
                params.add(value);
            } else if (key.endsWith("_not")) {
                String value = obj.getString(key);
                key = key.substring(0, key.length() - 4);
                hql += " and " + key + " != ?";
                params.add(value);
            } else if (key.endsWith("_in")) {
                String value = obj.getString(key);  // 1,2,3...
                key = key.substring(0, key.length() - 3);
                // "1,2,3" gives " and id in (?,?,?)" and three separate params; values keep any
                // spaces around the commas.
                hql += " and " + key + " in (" + (StringUtils.repeat("?", ",", value.split(",").length)) + ")";
                for (String v : value.split(","))
                    params.add(v);
            } else {
                String value = obj.getString(key);
                hql += " and " + key + " = ?";
                params.add(value);
            }
        }
        hql += " ";
        return hql;
    }

    // 默认按照oracle的语法提供的范围查询
    public String getOracleLimit() {
        try {
            // Paging reads originalData, so start, limit and page work even when the white or
            // black list filtered them out. start takes precedence over page; page=3 with limit=10
            // gives RN >= 21 and RN < 31, and a page below 1 counts as 1.
            Integer ROWNUM_S = 0;
            Integer ROWNUM_E = 0;
            Integer limit = 0;
            if (originalData.containsKey("limit")) {
                limit = originalData.getInt("limit");
            }
            if (originalData.containsKey("start")) {
                ROWNUM_S = originalData.getInt("start") + 1;
                ROWNUM_E = ROWNUM_S + limit;
            } else if (originalData.containsKey("page") && limit != 0) {
                Integer pageNo = originalData.getInt("page");
                pageNo = pageNo < 1 ? 1 : pageNo;
                ROWNUM_S = (pageNo - 1) * limit + 1;
                ROWNUM_E = ROWNUM_S + limit;
            }
            StringBuffer sb = new StringBuffer();
            // A bound of zero adds no clause. Any parse failure returns "". Both bounds apply to RN,
            // the row number of the inner query, since ROWNUM itself never reaches a bound above 1.
            if (ROWNUM_S != 0) {
                sb.append(" and RN >= " + ROWNUM_S);
            }
            if (ROWNUM_E != 0) {
                sb.append(" and RN < " + ROWNUM_E);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            log.info("分页数据处理失败" + e.toString());
            return "";
        }
    }

    // 将类型转换成Map快速匹配
    public Map toMap(Object value) {
        // A string starting with "{" is parsed as a JSON object; any other string is split on
        // commas, with each name mapped to itself, so "a,b" gives {a=a, b=b}. An empty string
        // gives {""=""}, which is not empty and therefore does not mean "accept all". A Map is
        // used as it is, and any other value, including null, gives an empty map.
        Map map = new HashMap();
        if (value instanceof String) {
            if (((String) value).startsWith("{")) {
                map = (Map) JSONObject.toBean(JSONObject.fromObject(value),
                        HashMap.class);
            } else {
                String[] sty = ((String) value).split(",");
                for (String s : sty) {
                    map.put(s, s);
                }
            }
        } else if (value instanceof Map) {
            map = (Map) value;
        }
        return map;
    }


    // 从req中获取参数对象并且根据默认设置生成参数集合，和getCommonQuery()连用
    public JSONObject getCommonQuery(HttpServletRequest request) {
        JSONObject obj = new JSONObject();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String key = names.nextElement().toString();
            // getParameter returns only the first value of a parameter that has several.
            String value = request.getParameter(key);
            obj.put(key, value);
        }
        return getCommonQuery(obj);
    }

    // 根据提供的参数对象生成参数集合，和getCommonQuery()连用
    public JSONObject getCommonQuery(JSONObject query) {
        // Replaces the stored parameters and rebuilds formatData from them, so earlier results are
        // discarded.
        this.originalData = query;
        return getCommonQuery();
    }

    public JSONObject getCommonQuery() {
        this.initFormatData();
        return formatData;
    }

    // 此方法用于对不符合通用命名规则的key进行转换
    // 比如TYPE_ID->typeId
    public List<Map> formatKey(List<Map> datas) {
        // Each key is split on "_": the first word is lowercased, and each later word gets an
        // uppercase first letter followed by lowercase, so "TYPE_ID" becomes "typeId". Empty
        // pieces from "__" are skipped. Two keys that map to the same name keep whichever the
        // row's iteration puts last.
        List<Map> result = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            Map<String, Object> row = datas.get(i);
            Map newRow = new HashMap();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String key = entry.getKey();
                String camelKey = "";
                String words[] = key.split("_");
                for (int j = 0; j < words.length; j++) {
                    camelKey += (words[j].length() > 0 ? ((j == 0 ? words[j].substring(0, 1).toLowerCase() : words[j]
                            .substring(0, 1).toUpperCase())) + words[j].substring(1).toLowerCase() : "");
                }
                newRow.put(camelKey, entry.getValue());
            }
            result.add(newRow);
        }
        return result;
    }

    /**
     * The white list keeps processId and constructionId, and conver renames them to prc.processId
     * and prc.constructionId, which pass the column check because dots are allowed. The printed
     * result is " and prc.processId = ? and prc.constructionId = ? " in formatData's key order,
     * and params receives "sss" and "fff".
     */
    public static void main(String[] args) {

        JSONObject query = new JSONObject();
        List params = new ArrayList();
        Map config = new HashMap();

        query.element("processId", "sss").element("constructionId", "fff");
        config.put("white", "processId,constructionId,partsId");
        config.put("black", "");
        config.put("conver",
                "{'processId':'prc.processId','constructionId':'prc.constructionId','partsId':'prc.partsId'}");

        CommonQuery cq = new CommonQuery(query, config);
        System.out.println(cq.getSqlStr(params));

    }

}
