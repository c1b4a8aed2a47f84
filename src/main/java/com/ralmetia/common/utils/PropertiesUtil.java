/*
 * Loads a properties file from the classpath.
 */
package com.ralmetia.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取classpath下的properties文件
 */
public class PropertiesUtil {

	/**
	 * 文件不存在时返回空的Properties
	 */
	public static Properties getProperties(String name) {
		Properties p = new Properties();
		// The class loader resolves the name from the classpath root, so the name carries no
		// leading slash.
		InputStream is = PropertiesUtil.class.getClassLoader().getResourceAsStream(name);
		if (is != null) {
			try {
				p.load(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return p;
	}
}
