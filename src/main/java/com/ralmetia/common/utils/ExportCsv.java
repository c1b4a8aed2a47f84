/*
 * Streams a list to the HTTP response as a CSV download encoded in GBK. The output is an exporter
 * line, a time line, the header row, then one row per item. When no entity class is given, each
 * item is converted to a JSONObject and the columns are read as keys. Otherwise each column is
 * turned into a getter name and called by reflection through getFildValFromEntity.
 */
package com.ralmetia.common.utils;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 导出CSV表格
 */
public class ExportCsv {
    /**
     * 从实体类读取数据
     */
    private static String getFildValFromEntity(Class<?> className,
                                               String fileName, Object entity) {
        // The getter is found by name with no arguments on the given class. A null result becomes
        // "", and any reflection failure also leaves "", though only a missing method prints a
        // stack trace.
        String val = "";
        try {
            Method method = className.getMethod(fileName);
            Object fieldVal = method.invoke(entity);
            val = fieldVal == null ? "" : fieldVal.toString();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return val;
    }


    public static void exportCsv(HttpServletResponse response,
                                 String fileName, String exporter, String[] columns,
                                 String[] columnNames, List list, Class<?> className) {
        fileName += ".csv";
        CSVWriter writer = null;
        try {
            response.setContentType("application/octet-stream;charset=UTF-8");
            // ".csv" has already been added; the name goes into the header without quotes.
            response.setHeader("Content-Disposition", "attachment; filename="
                    + fileName);
            writer = new CSVWriter(new OutputStreamWriter(response
                    .getOutputStream(), "GBK"));
            writer.writeNext(new String[]{"导出人:" + exporter});
            writer.writeNext(new String[]{"导出时间:"
                    + DateUtil.getCurrentDatetime()});
            writer.writeNext(columnNames);

            // A null class or Object.class selects the JSON path; getString throws when an item
            // lacks a column key, and that exception is not one of the two caught below.
            if (className == null || Object.class.equals(className)) {
                // className为空 为查询导出
                if (null != list && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        String[] singleLineData = new String[columns.length];
                        Object item = list.get(i);
                        JSONObject jo = JSONObject.fromObject(item);
                        for (int j = 0; j < columns.length; j++)
                            singleLineData[j] = jo.getString(columns[j]);
                        writer.writeNext(singleLineData);
                        // Flushes at rows 0, 500, 1000 and so on, pushing buffered rows to the
                        // client during large exports.
                        if (i % 500 == 0) {
                            writer.flush();
                        }
                    }
                }
            } else {
                if (null != list && !list.isEmpty()) {
                    // "userName" becomes "getUserName". Every column must be non-empty, or
                    // substring(0, 1) throws.
                    String[] methodNames = new String[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        StringBuffer name = new StringBuffer();
                        String column = columns[i];
                        name.append("get");
                        name.append(column.substring(0, 1).toUpperCase());
                        name.append(column.substring(1));
                        methodNames[i] = name.toString();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        String[] singleLineData = new String[columns.length];
                        Object item = list.get(i);
                        for (int j = 0; j < methodNames.length; j++) {
                            singleLineData[j] = getFildValFromEntity(className,
                                    methodNames[j], item);
                        }
                        writer.writeNext(singleLineData);
                        if (i % 500 == 0) {
                            writer.flush();
                        }
                    }
                }
            }
            // Sends the rows written after the last periodic flush.
            writer.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
