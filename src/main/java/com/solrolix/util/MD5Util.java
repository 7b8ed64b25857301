package com.solrolix.util;

import java.security.MessageDigest;

/**
 * Utilities for calculating MD5.
 * <p>
 * This class is thread safe.
 */
public class MD5Util {

	private MD5Util() {
	}

	/**
	 * Returns a lowercase hex String of an array of digest bytes.
	 */
	public static String getHexDigest(final byte digest[]) {
		// A null digest gives null, not an empty string.
		if (digest == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			// Each byte becomes exactly two lowercase hex digits, negative bytes included: -1
			// gives "ff", 10 gives "0a", so a 16-byte MD5 gives 32 characters.
			builder.append(String.format("%02x", b));
		}

		return builder.toString();
	}

	/** just a test */
	public static void main(String[] args) throws Throwable {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String content = "asdasdadsasdasadasda";
		byte[] digest = md.digest(content.getBytes("utf-8"));
		String hexDigest = getHexDigest(digest);
		System.out.println(hexDigest);

	}
}
