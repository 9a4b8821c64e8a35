/*
 * Turns a string of hex digit pairs into bytes, two digits per byte, with the first digit as the
 * high half.
 */
package com.tencent.tbs.license.utils.common;

public final class HexUtils {
	private HexUtils() {
	}

	/** Hex text (surrounding white space ignored) to bytes; anything else throws IllegalArgumentException. */
	public static byte[] decode(String text) {
		String hex = text.trim();
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd number of hex digits");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("not a hex digit at " + 2 * i);
			// Example: "0aFF" gives 0x0a and then 0xff, which the byte cast stores as -1.
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}
}
