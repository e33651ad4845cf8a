package com.calrotia.wojiaomt2.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 digest of a string as 32 lowercase hex characters.
 */
public class MD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
