package com.quaviza.charset;

import android.text.TextUtils;

import java.net.URI;

/**
 * Checks hyperlink targets of text runs.
 */
public class TextChecker {
	/** A link target is valid when it parses as a URI with a scheme (http:, mailto:, file: ...). */
	public static boolean isValid(String url) {
		if (TextUtils.isEmpty(url)) return false;
		try {
			return new URI(url.trim()).getScheme() != null;
		} catch (Exception e) {
			return false;
		}
	}
}
