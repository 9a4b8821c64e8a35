/*
 * Decodes standard Base64 text into bytes with Android's default flags.
 */
package com.tencent.tbs.license.utils.common;

import android.util.Base64;

public final class Base64Utils {
	private Base64Utils() {
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
