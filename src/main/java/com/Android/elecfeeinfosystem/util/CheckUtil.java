/*
 * Static regex checks for registration input; each compiles its pattern on every call, matches the
 * whole string, and throws NullPointerException for null input.
 */
package com.Android.elecfeeinfosystem.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 注册信息格式校验
public class CheckUtil {

	// 用户名：3到15个字符（字母、数字、下划线、汉字），不含空格等特殊符号
	public static boolean isUserName(String userName) {
		// The Unicode range covers common CJK ideographs, each counting as one character toward
		// the 3 to 15 length.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_\u4e00-\u9fa5]{3,15}$");
		Matcher m = p.matcher(userName);
		return m.matches();
	}

	// 密码：5到18个字母、数字或下划线
	public static boolean isPassword(String password) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]{5,18}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	// 身份证号：15位数字，或17位数字加一位数字或X
	public static boolean isIDCard(String IDCard) {
		// An 18-character id with X anywhere but the last place fails, and lowercase x is
		// accepted.
		Pattern p = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");
		Matcher m = p.matcher(IDCard);
		return m.matches();
	}

	// 手机号：1开头的11位数字
	public static boolean isMobileNO(String mobile) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
}
