/*
 * Turns bytes, such as an MD5 digest, into lowercase hexadecimal text, and main prints one such
 * digest of a fixed string.
 */
package com.solrolix.crosspromotion.util;

import java.security.MessageDigest;

public class MD5Util
{
  private MD5Util()
  {
  }

  public static String getHexDigest(byte[] bytes)
  {
    if (bytes == null)
      return null;
    StringBuilder builder = new StringBuilder();
    // Each byte gives exactly two digits, since %x treats a Byte as unsigned: -1 prints as ff and
    // 10 as 0a.
    for (int i = 0; i < bytes.length; i++)
      builder.append(String.format("%02x", bytes[i]));
    return builder.toString();
  }

  public static void main(String[] args)
    throws Throwable
  {
    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
    System.out.println(getHexDigest(messageDigest.digest("asdasdadsasdasadasda".getBytes("utf-8"))));
  }
}
