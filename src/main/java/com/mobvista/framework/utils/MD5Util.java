/*
 * Hashes a string with MD5 and returns the digest as lower-case hex.
 */
package com.mobvista.framework.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s, or null when it can't be computed.
	 */
	public static String getLowerMd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask "& 0xff" drops the sign, so byte -1 prints "ff" and 10 prints "0a"; two
				// digits per byte give 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null s also ends here: s.getBytes throws NullPointerException, and the method
			// returns null.
			e.printStackTrace();
			return null;
		}
	}
}
