/*
 * Converts a Chinese string into its full pinyin and its initials with pinyin4j.
 */
package com.ralmetia.common.utils;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CnChar2PinyinUtil {

	/**
	 * 返回"0x20"：全拼，音节间以空格分隔；"0x01"：各音节首字母。多音字取第一个读音，非汉字原样保留
	 */
	public static Map<String, String> getPinyinMap(String cnStr) {
		// Lowercase syllables without tone numbers, with ü written as v.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		try {
			// A null input throws NullPointerException here; an empty one yields two empty
			// strings.
			for (char c : cnStr.toCharArray()) {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// Characters with no pinyin reading stand as their own syllable; e.g. "中a" gives
				// the full text "zhong a" and the initials "za".
				String syllable = pinyins == null || pinyins.length == 0 ? String.valueOf(c) : pinyins[0];
				full.append(syllable).append(' ');
				initials.append(syllable.charAt(0));
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		// trim drops the space appended after the last syllable.
		map.put("0x20", full.toString().trim());
		map.put("0x01", initials.toString());
		return map;
	}
}
