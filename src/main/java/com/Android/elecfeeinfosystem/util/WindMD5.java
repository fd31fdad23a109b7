/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, or null if hashing
 * fails.
 */
package com.Android.elecfeeinfosystem.util;

import java.security.MessageDigest;

public class WindMD5 {

	// 取字符串（UTF-8）的MD5摘要，小写十六进制
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String hex = Integer.toHexString(digest[i] & 0xff);
				// Bytes below 0x10 give one hex digit, so a zero is added: 0x0a becomes 0a.
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
