/*
 * Turns a table's column definitions into two parallel arrays, one of header texts and one of
 * field names, either by parsing a JSON array of column objects or by taking the arrays directly.
 */
package com.ralmetia.common.utils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 根据表格的column参数来解析表格的head和字段名
 */

public class ColumnsRead {

    /**
     * Index i of heads and index i of names describe the same column.
     */
    private String[] heads;
    private String[] names;

    // 根据表格的column参数来创建此对象
    public ColumnsRead(String columns) {
        // A null or blank string leaves both arrays null, so both getters then return null.
        if (StringUtils.isNotBlank(columns)) {
            JSONArray ja = JSONArray.fromObject(columns);
            heads = new String[ja.size()];
            names = new String[ja.size()];
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // "text" wins over "header" when both are present. An entry without dataIndex
                // leaves null at its index, so
                // [{"header":"Name","dataIndex":"name"},{"text":"Age"}] gives heads ["Name",null]
                // and names ["name",null].
                if (jo.containsKey("text") && jo.containsKey("dataIndex")) {
                    heads[i] = jo.getString("text");
                    names[i] = jo.getString("dataIndex");
                } else if (jo.containsKey("header") && jo.containsKey("dataIndex")) {
                    heads[i] = jo.getString("header");
                    names[i] = jo.getString("dataIndex");
                }
            }
        }
    }

    // 直接传入表格的头和字段名
    public ColumnsRead(String[] heads, String[] names) {
        // The caller's arrays are kept by reference, so later changes to them show up through the
        // getters.
        this.heads = heads;
        this.names = names;
    }

    public String[] getHeads() {
        return heads;
    }

    public String[] getNames() {
        return names;
    }

}
