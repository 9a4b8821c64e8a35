package com.quaviza.charset;

/**
 * The sheet text engine's name for the font check of CharsetUtils: a run's segment names its
 * typeface, which is recorded when it names a usable font.
 */
public class TextChecker {
	public static boolean isValid(String typeface) {
		// This is the same rule: null, empty or '+'-prefixed names fail.
		return CharsetUtils.isSupported(typeface);
	}
}
