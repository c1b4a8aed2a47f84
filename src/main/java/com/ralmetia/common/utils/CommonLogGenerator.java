/*
 * Builds a localized text for one operation log entry by filling templates from the
 * I18NService.LOG_BUNDLE resource bundle in a fixed order. The bundle is cached in a static field
 * and loaded again only when the language requested differs from the cached one.
 */
package com.ralmetia.common.utils;

import com.ralmetia.common.service.I18NService;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * 对操作日志进行国际化解析处理
 */

public class CommonLogGenerator {
	/**
	 * Shared by every call; replaced only when getRb sees a different language.
	 */
	private static ResourceBundle rb = null;

    // 初始化国际化配置
	private static ResourceBundle getRb(String locale) {
        // The locale must have the form "lang_COUNTRY"; a string with no "_" makes locs[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] locs = locale.split("_");
        if (rb == null) {
            rb = ResourceBundle.getBundle(I18NService.LOG_BUNDLE, new Locale(locs[0], locs[1]));
		} else if (!rb.getLocale().getLanguage().equals(locs[0])) {
            rb = ResourceBundle.getBundle(I18NService.LOG_BUNDLE, new Locale(locs[0], locs[1]));
		}
		return rb;
	}

    // 生成日志
	public static String genarateCommonLog(String params, String optType, String destination, Long totalCount,
                                           String customMsg, String result, String locale) {
		// Each template takes one value through String.format. The segments are joined with
		// nothing between them, in this order: type, params, destination, optional total count,
		// optional custom message, result.
		ResourceBundle rb = getRb(locale);
		String info = "";
        info += String.format(rb.getString("log.opttype"), optType);
        info += String.format(rb.getString("log.params"), params);
        info += String.format(rb.getString("log.destination"), destination);
        // The count segment appears only for a non-null count, and the custom segment only when
        // the message is not null, empty or whitespace.
        if (totalCount != null) {
        	info += String.format(rb.getString("log.queryrstotalcount"), totalCount);
		}
		if (StringUtils.isNotBlank(customMsg)) {
            info += String.format(rb.getString("log.custommsg"), customMsg);
        }
        info += String.format(rb.getString("log.result"), result);
		return info;
	}

}
