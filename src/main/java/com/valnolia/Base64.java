package com.valnolia;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding, handed on to java.util.Base64.
 */
public class Base64
{
	private static final byte[] NEW_LINE = {'\n'};

	/**
	 * encodes the UTF-8 bytes of the string
	 */
	public static String encodeString(String s)
	{
		return encodeBytes(s.getBytes(StandardCharsets.UTF_8), false);
	}

	/**
	 * @param breakLines true to break the output into lines of 76 characters (MIME style, '\n')
	 */
	public static String encodeBytes(byte[] source, boolean breakLines)
	{
		if (breakLines)
			return java.util.Base64.getMimeEncoder(76, NEW_LINE).encodeToString(source);
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
