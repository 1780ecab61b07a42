/*
 * Turns a byte array into the lower-case hex form of its MD5 digest, which is always 32
 * characters.
 */
package com.jalvirel.injuries.service;

import java.security.MessageDigest;

public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 32 lower-case hex characters of the MD5 digest of src. */
	public static String getMD5(byte[] src) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(src);
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				// Each byte gives two characters, high nibble first. The & 0xf drops sign bits, so
				// byte 0x3f gives "3f" and byte 0xff gives "ff".
				out[i * 2] = HEX[(d[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[d[i] & 0xf];
			}
			return new String(out);
		} catch (Exception e) {
			// A missing MD5 algorithm is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
