/*
 * Checks that getHexDigest writes 16 bytes as 32 lowercase hex digits, keeping leading zeros such
 * as "00".
 */
package com.solrolix.util;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class MD5UtilTest {
	@Test
	public void hexDigestOfEmptyString() throws Exception {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e",
				MD5Util.getHexDigest(MessageDigest.getInstance("MD5").digest(new byte[0])));
	}
}
