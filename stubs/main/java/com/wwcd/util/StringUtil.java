/*
 * Stand-in for the outside library com.wwcd.util (not served by any registry): the member that
 * this project calls.
 */
package com.wwcd.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
