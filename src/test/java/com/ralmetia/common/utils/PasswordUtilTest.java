/*
 * Checks that PasswordUtil.validatePwd returns an empty string for an accepted password and
 * otherwise one message naming the rule it broke. It also covers the demo main and the shapes of
 * RandomPasswordUtil's output. Where a password breaks several rules the expected message shows
 * which rule is checked first: k#13912345678 also holds the run 12345678, yet the phone-number
 * message comes back.
 */
package com.ralmetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** PasswordUtil's rules, its demo main, and RandomPasswordUtil. */
public class PasswordUtilTest {

	@Test
	public void strongPasswordPasses() {
		// Passes every rule: neither the user name nor the pinyin or initials of the Chinese name
		// appear in it.
		assertEquals("", PasswordUtil.validatePwd("zhangsan", "Kq7#mZ2!pX", "张三"));
	}

	@Test
	public void eachRuleGivesItsMessage() {
		// A null password gets the length message, not an exception.
		assertEquals("密码由8-16个字符组成，区分大小写！", PasswordUtil.validatePwd("u", null, null));
		assertEquals("密码由8-16个字符组成，区分大小写！", PasswordUtil.validatePwd("u", "K7#m", null));
		// Nine characters with letters and digits but no special character.
		assertEquals("密码需包含字母,数字和特殊字符口令！", PasswordUtil.validatePwd("u", "Kq7mZ2pXw", null));
		// The user-name match ignores case, so Tom is found in TOM.
		assertEquals("密码为包含用户名弱口令！", PasswordUtil.validatePwd("Tom", "k7#TOMzx", null));
		assertEquals("密码为包含手机号码弱口令！", PasswordUtil.validatePwd("u", "k#13912345678", null));
		// "Zhang" is the full pinyin of one character of the name; the next case uses the initials
		// "zs".
		assertEquals("密码为包含用户名任一汉字全拼或者用户名首字母缩写弱口令！", PasswordUtil.validatePwd("u", "k7#Zhangm", "张三"));
		assertEquals("密码为包含用户名任一汉字全拼或者用户名首字母缩写弱口令！", PasswordUtil.validatePwd("u", "k7#zsmxw", "张三"));
		// 199912 reads as year and month; the next case, 0315, as month and day.
		assertEquals("密码为包含日期弱口令！", PasswordUtil.validatePwd("u", "k#199912xm", null));
		assertEquals("密码为包含日期弱口令！", PasswordUtil.validatePwd("u", "k#0315xmw", null));
		// "b0b", with a zero for the o, is taken as a look-alike of the user name bob.
		assertEquals("密码为包含形似变换弱口令！", PasswordUtil.validatePwd("bob", "k#b0b7xm", null));
		// "ewq" is a reversed run of adjacent keys; the next case, "!@#", is the shifted 1, 2, 3
		// keys.
		assertEquals("密码为包含键盘相邻三个字符弱口令！", PasswordUtil.validatePwd("u", "k7#ewqmz", null));
		assertEquals("密码为包含键盘相邻三个字符弱口令！", PasswordUtil.validatePwd("u", "k7!@#mzx", null));
		// "cba" is a descending run of the alphabet.
		assertEquals("密码为包含连续三个字符弱口令！", PasswordUtil.validatePwd("u", "k7#xcbam", null));
		assertEquals("密码为包含重复三个字符弱口令！", PasswordUtil.validatePwd("u", "k7#maaam", null));
	}

	@Test
	public void daysTenAndTwentyAreDates() {
		// Days ending in zero still count as dates: 1010 is October 10 and 0520 is May 20.
		assertEquals("密码为包含日期弱口令！", PasswordUtil.validatePwd("u", "Qx#1010wz", null));
		assertEquals("密码为包含日期弱口令！", PasswordUtil.validatePwd("u", "Qx#0520wz", null));
		assertEquals("密码为包含日期弱口令！", PasswordUtil.validatePwd("u", "Qx#0210wz", null));
	}

	@Test
	public void mainPrintsAResult() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped back in finally, so a failing main leaves later tests printing
		// normally.
		System.setOut(new PrintStream(printed));
		try {
			PasswordUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The printed line must equal the result of validating the same inputs directly.
		assertEquals(PasswordUtil.validatePwd("zhangsan", "cbdxdw34[]|", "张三"), printed.toString().trim());
	}

	@Test
	public void randomPasswordsHaveTheAskedLengthAndKind() {
		// Each result has exactly the length asked for and only the stated character classes.
		assertTrue(RandomPasswordUtil.getMixPassword(12).matches("[a-zA-Z0-9]{12}"));
		assertTrue(RandomPasswordUtil.getPasswordOfNumber(6).matches("[0-9]{6}"));
		assertTrue(RandomPasswordUtil.getPasswordOfCharacter(8).matches("[a-zA-Z]{8}"));
	}
}
