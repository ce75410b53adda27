package com.garlavo.jp.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** A file-safe name for any URL: the hex MD5 of its text. */
	public static String toFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(String.valueOf(url).hashCode());
		}
	}
}
