/*
 * Percent-decoding helper plus static access to one shared ReaderParagraphParser, which breaks
 * bytes or chars into a chapter. ensureCache must run before breakBytes or breakChars, which call
 * the parser without a null check.
 */
package com.tencent.mttreader;

import java.io.UnsupportedEncodingException;

public class UrlDecoder {
	private static UrlDecoder sInstance;
	private static ReaderParagraphParser sCache;
	
	private UrlDecoder() {		 
		sCache = new ReaderParagraphParser();
	}

	/**
	 * Each valid %XY becomes the char with that hex value and the string shrinks by two, so
	 * "a%41b" becomes "aAb". start++ then steps past the new char, so a decoded '%' is not decoded
	 * again, and a '%' without two hex digits is left as is.
	 */
	public static String decodePercent(String s) {
		if (s == null) {
			return null;
		}
		for (int start = 0; start < s.length() - 2
				&& (start = s.indexOf('%', start)) != -1
				&& start < s.length() - 2; start++) {
			if (isHexDigit(s.charAt(start + 1))
					&& isHexDigit(s.charAt(start + 2))) {
				char c = 0;
				try {
					c = (char) Integer.decode(
							"0x" + s.substring(start + 1, start + 3)).intValue();
				} catch (NumberFormatException nfe) {

				}
				s = s.substring(0, start) + c + s.substring(start + 3);
			}
		}
		return s;
	}

	
	public static void ensureCache() {
		if (sCache == null) {
			sCache = new ReaderParagraphParser();
		}
	}
	
	public static ReaderLineBreaker getLineBreaker() {
		if (sCache != null)
			return sCache.getLineBreaker();
		return null;
	}
		
	public static int breakBytes(byte[] bytes, int start, int end,
			TextChapter chapter) {
		try {
			return sCache.parseBytes(bytes, start, end, chapter);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}		
		return ReaderErrorCodes.ERR_IO;
	}
	
	public static int breakChars(char[] chars, int start, int end,
			TextChapter chapter) {
		try {
			return sCache.parseChars(chars, start, end, chapter);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		return ReaderErrorCodes.ERR_IO;
	}

	private static boolean isHexDigit(char c) {
		return ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
	}
}
