package com.ralmetia.common.utils;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

public class RandomPasswordUtil {
	
	/**
	 * 随机生成指定长度密码，由字符、数字混合而成
	 * 
	 * @param length 密码长度
	 * @return
	 */
	public static String getMixPassword(int length) {
		return getPassword(length, true, true);
	}

	/**
	 * 随机生成指定长度密码，由数字组成
	 * 
	 * @param length 密码长度
	 * @return
	 */
	public static String getPasswordOfNumber(int length) {
		return getPassword(length, false, true);
	}

	/**
	 * 随机生成指定长度密码，由字符组成
	 * 
	 * @param length 密码长度
	 * @return
	 */
	public static String getPasswordOfCharacter(int length) {
		return getPassword(length, true, false);
	}

	/**
	 * 随机生成指定长度密码
	 * 
	 * @param length 密码长度
	 * @param letter  是否包含字符
	 * @param number  是否包含数字
	 * @return
	 */
	private static String getPassword(int length, boolean letter, boolean number) {
		// Start and end of 0 mean the printable ASCII range, filtered to letters and/or digits. A
		// mixed password is not guaranteed to contain both kinds. A negative length throws.
		return RandomStringUtils.random(length, 0, 0, letter, number, null, new SecureRandom());
	}

}
