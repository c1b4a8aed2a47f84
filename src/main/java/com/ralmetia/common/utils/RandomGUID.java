/*
 * Source of random ids.
 */
package com.ralmetia.common.utils;

import java.util.UUID;

/**
 * 随机唯一标识
 */
public class RandomGUID {

	/**
	 * 32位十六进制字符，每次调用都不同
	 */
	public String getUUID32() {
		// A random type 4 UUID with its four hyphens removed, leaving 32 lowercase hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
