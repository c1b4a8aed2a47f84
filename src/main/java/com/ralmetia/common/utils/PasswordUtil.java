/*
 * Checks a password against a fixed sequence of strength and weak-pattern rules. It returns the
 * message of the first rule that fails, or an empty string when all of them pass. validatePwd
 * checks length and character classes, then lowercases the password and tests, in order, username,
 * phone-number, pinyin, date, look-alike, keyboard-adjacency and consecutive or repeated
 * characters. reverseStr supplies reversed three-character windows for the last two checks. Any
 * exception is turned into a generic failure message.
 */
package com.ralmetia.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PasswordUtil {

	/**
	 * 校验密码强度，返回为空则是密码合法
	 */
	public static String validatePwd(String userName,String password,String userFullName) {
		try {
			if (password == null || password.length() == 0) {
				return "密码由8-16个字符组成，区分大小写！";
			}
			// Length must be 8 to 16 inclusive, so 7 or 17 characters are rejected.
			if (password.length() < 8 || password.length() > 16) {
				return "密码由8-16个字符组成，区分大小写！";
			}
			// v counts how many of digit, letter and listed symbol appear, and all three are
			// required; a space is not in the symbol class.
			int v = 0;
			if (password.matches(".*[0-9]{1,}.*")) {
				v++;
			}
			if (password.matches(".*[a-zA-Z]{1,}.*")) {
				v++;
			}
			if (password.matches(".*[~!@#$%^&*()_+\\-=\\[\\]\\{}|;':\",./<>?].*")) {
				v++;
			}
			if (v < 3) {
				System.err.println(userName+"密码需包含字母,数字和特殊字符口令");
				return "密码需包含字母,数字和特殊字符口令！";
			}
			// Lowercasing happens after the class checks, so every later containment test ignores
			// case.
			password = password.toLowerCase();// 全部小写处理，下面不分大小写
			// 1.密码为包含用户名弱口令，判断密码是否包含用户名
			if (userName != null && userName.length() > 0 && password.contains(userName.toLowerCase())) {
				return "密码为包含用户名弱口令！";
			}
			// 2.密码为包含手机号码弱口令,连续11个数字,13X,14X,15X,18X
			if (password.length() >= 11 && password.matches(".*1[3|4|5|8][0-9]\\d{8}.*")) {
				return "密码为包含手机号码弱口令！";
			}
			// 3.密码为包含用户名任一汉字全拼或者用户名首字母缩写弱口令
			// a.判断密码是否包含用户名完整拼音
			// b.判断密码是否包含用户名拼音首字母缩写
			if (userFullName != null && userFullName.length() > 0) {
				// Full pinyin is split on whitespace into syllables and the initials are joined
				// into one token; a password containing any token is rejected.
				Map<String, String> map = CnChar2PinyinUtil.getPinyinMap(userFullName);
				if (map != null) {
					List<String> lists = new ArrayList<String>();
					String fullPinyin = map.get("0x20");// 全拼
					if (fullPinyin != null) {
						String[] str = fullPinyin.trim().split("\\s+");
						lists.addAll(Arrays.asList(str));
					}
					String initials = map.get("0x01");// 首字母
					if (initials != null) {
						initials = initials.trim().replaceAll("\\s+", "");
						lists.add(initials);
					}
					if (lists.size() > 0) {
						for (String item : lists) {
							// Empty tokens are skipped because contains would match them in every
							// password.
							if (item.length() <= 0) {
								continue;
							}

							if (password.contains(item)) {
								System.err.println(userName+"密码为包含用户名任一汉字全拼或者用户名首字母缩写弱口令");
								return "密码为包含用户名任一汉字全拼或者用户名首字母缩写弱口令！";
							}
						}
					}
				}
			}
			// 4.密码为包含日期弱口令
			// YYYYMM
			if (password.matches(".*(19|20)\\d{2}(0[1-9]|1[0-2]).*")) {
				return "密码为包含日期弱口令！";
			}
			// MMDD
			if (password.matches(".*((01|03|05|07|08|10|12)(0[1-9]|[1-2]\\d|3[0-1])|(04|06|09|11)(0[1-9]|[1-2]\\d|30)|(02)(0[1-9]|1\\d|2[0-8])).*")) {
				return "密码为包含日期弱口令！";
			}
			// YYYYMMDD
			if (password.matches(".*(19|20)\\d{2}((01|03|05|07|08|10|12)(0[1-9]|[1-2]\\d|3[0-1])|(04|06|09|11)(0[1-9]|[1-2]\\d|30)|(02)(0[1-9]|1\\d|2[0-8])).*")) {
				return "密码为包含日期弱口令！";
			}
			// 5.密码为包含用户名形似变换密码弱口令，形似就是1和l，0和o，8和b等
			String similarPassword = password.replaceAll("1", "l").replaceAll("0", "o").replaceAll("8", "b").replaceAll("@", "a");
			if (userName != null && userName.length() > 0 && similarPassword.contains(userName.toLowerCase())) {
				System.err.println(userName+"密码为包含形似变换弱口令");
				return "密码为包含形似变换弱口令！";
			}
			// 6.密码为包含键盘相邻三字符
			String keyboards = "1234567890-= qwertyuiop[]\\ asdfghjkl;' zxcvbnm,./ 1qaz 2wsx 3edc 4rfv 5tgb 6yhn 7ujm 8ik, 9ol. 0p;/ -[' ]'/ =[;. -pl, 0okm 9ijn 8uhb 7ygv 6tfc 5rdx 4esz 3wa";
			// Shifted symbols are mapped to their unshifted keys, so !@# becomes 123 and matches
			// the top row.
			String key_password = password.replaceAll(" ", "");
			key_password = key_password.replaceAll("!", "1");
			key_password = key_password.replaceAll("@", "2");
			key_password = key_password.replaceAll("#", "3");
			key_password = key_password.replaceAll("\\$", "4");
			key_password = key_password.replaceAll("%", "5");
			key_password = key_password.replaceAll("\\^", "6");
			key_password = key_password.replaceAll("&", "7");
			key_password = key_password.replaceAll("\\*", "8");
			key_password = key_password.replaceAll("\\(", "9");
			key_password = key_password.replaceAll("\\)", "0");
			key_password = key_password.replaceAll("_", "-");
			key_password = key_password.replaceAll("\\+", "=");
			key_password = key_password.replaceAll("\\{", "[");
			key_password = key_password.replaceAll("}", "]");
			key_password = key_password.replaceAll("\\|", "\\\\");
			key_password = key_password.replaceAll(":", ";");
			key_password = key_password.replaceAll("\"", "'");
			key_password = key_password.replaceAll(">", ".");
			key_password = key_password.replaceAll("<", ",");
			key_password = key_password.replaceAll("\\?", "/");
			for (int i = 0; i < key_password.length() - 2; i++) {
				String str = key_password.substring(i, i + 3);
				// Each window is tried forward and reversed, so poi is caught through iop.
				if (keyboards.indexOf(str) > -1 || keyboards.indexOf(reverseStr(str)) > -1) {

					System.err.println(userName + "密码为包含键盘相邻三个字符弱口令");
					return "密码为包含键盘相邻三个字符弱口令！";
				}
			}
			// 7.密码为包含连续三字符
			String larr = "abcdefghijklmnopqrstuvwxyz";
			// The trailing 0 makes 890 count as consecutive.
			String narr = "01234567890";
			String sarr = "~!@#$%^&*()_+-=[]\\{}|;':\",./<>?";

			for (int i = 0; i < password.length() - 2; i++) {
				String str = password.substring(i, i + 3);
				String src = reverseStr(str);

				// Only the letter sequence is also checked in reverse, so cba fails here.
				if (larr.contains(str) || narr.contains(str) || sarr.contains(str) || larr.contains(src)) {
					System.err.println(userName + "密码为包含连续三个字符弱口令");
					return "密码为包含连续三个字符弱口令！";
				}
				// Builds the character at i tripled, for example aaa, and searches the whole
				// password for it.
				String posi = String.valueOf(password.charAt(i)) + String.valueOf(password.charAt(i))   + String.valueOf(password.charAt(i)) ;
				if (password.contains(posi)) {
					System.err.println(userName + "密码为包含重复三个字符弱口令");
					return "密码为包含重复三个字符弱口令！";
				}
			}
			// An empty result means the password passed every rule.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			// Any runtime failure is returned as a message instead of being thrown to the caller.
			return "校验密码异常！";// 防止匹配异常
		}
	}

	/**
	 * Returns an empty string for null or empty input; otherwise it appends characters from last
	 * to first.
	 */
	private static String reverseStr(String str) {
		String resultString = "";
		if (str == null || str.length() <= 0) {
			return resultString;
		}
		for (int i = str.length() - 1; i >= 0; i--) {
			resultString += str.charAt(i);
		}
		return resultString;
	}

	public static void main(String[] args) {
		// Prints the result for a sample username, password and Chinese full name.
		System.out.println(PasswordUtil.validatePwd("zhangsan", "cbdxdw34[]|","张三"));
	}

}
