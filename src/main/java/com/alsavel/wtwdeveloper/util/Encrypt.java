/*
 * Single helper that hashes text with MD5 and returns the digest as lowercase hex.
 */
package com.alsavel.wtwdeveloper.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of passwords and cache names.
 */
public class Encrypt {

	/**
	 * MD5 of the UTF-8 bytes of texto as 32 lowercase hex digits.
	 */
	public static String md5(String texto) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null texto throws NullPointerException.
			byte[] hash = md.digest(texto.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff makes the byte unsigned, so -1 prints as ff rather than ffffffff; %02x
				// pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped, since Java requires MD5 and UTF-8 on every
			// platform.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
