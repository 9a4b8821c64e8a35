/*
 * Turns bytes into a String as UTF-8; malformed sequences become replacement characters.
 */
package com.tencent.tbs.license.utils.common;

import java.nio.charset.StandardCharsets;

public final class ByteUtils2 {
	private ByteUtils2() {
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
