package com.quaviza.charset;

import android.text.TextUtils;

/**
 * Font-name checks for the text engines.
 */
public class CharsetUtils {
	/**
	 * A typeface can be used when it names a font; theme references such as "+mn-lt" are not
	 * fonts until the theme resolves them.
	 */
	public static boolean isSupported(String typeface) {
		// An empty name is rejected before charAt, which would throw on it.
		return !TextUtils.isEmpty(typeface) && typeface.charAt(0) != '+';
	}
}
