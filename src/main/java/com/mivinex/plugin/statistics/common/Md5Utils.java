/*
 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, or "" if
 * MD5 is unavailable.
 */
package com.mivinex.plugin.statistics.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes());

			byte[] bs = messageDigest.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bs.length; i++) {
				// Masking maps signed bytes into 0..255, so -1 becomes 255, written as "ff".
				int v = bs[i] & 0xFF;
				// Pads small values to two digits: byte 0x0A gives v=10 and is written "0a", not
				// "a".
				if (v < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
