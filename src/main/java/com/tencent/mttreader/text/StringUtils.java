/*
 * Static string helpers for literal-separator splitting and for lenient number parsing that falls
 * back to a value instead of throwing.
 */
package com.tencent.mttreader.text;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/**
	 * The separator is matched literally, not as a pattern; "a,,b," split on "," gives a, empty,
	 * b, empty, or just a and b with skipEmpty.
	 */
	public static List<String> split(String str, String separator, boolean skipEmpty) {
		List<String> strList = new ArrayList<String>();

		int lastIndex = 0;
		int index = str.indexOf(separator);
		while (index != -1) {
			String element = str.substring(lastIndex,
					(lastIndex + index - lastIndex));
			if (!skipEmpty || element.length() > 0) {
				strList.add(element);
			}
			lastIndex = index + separator.length();
			index = str.indexOf(separator, lastIndex);
		}

		String element = str.substring(lastIndex);
		if (!skipEmpty || element.length() > 0) {
			strList.add(element);
		}

		return strList;
	}

	public static String trim(String str) {
		return str.trim();
	}

	public static boolean startsWith(String str, String value) {
		if (str == null) {
			return false;
		} else {
			return str.startsWith(value);
		}
	}

	public static boolean endsWith(String str, String value) {
		if (str == null) {
			return false;
		} else {
			return str.endsWith(value);
		}
	}

	/**
	 * Parses the longest leading run of an optional sign and digits after trimming, so " 12ab"
	 * gives 12; a lone sign, no digits, or a value outside short range such as 40000 gives 0.
	 */
	public static short parseShortOrZero(String letters) {
		if (letters != null && letters.trim().length() != 0) {
			letters = letters.trim();
			int len = letters.length();
			for (int i = 0; i < len; i++) {
				char c = letters.charAt(i);
				if ((i != 0 || (c != '+' && c != '-')) && (c < '0' || c > '9')) {
					len = i;
					break;
				}
			}
			short value = 0;
			try {
				if (letters.charAt(0) == '+') {
					letters = letters.substring(1);
					--len;
				}
				value = Short.parseShort(letters.substring(0, len));
			} catch (Exception e) {

			}
			return value;
		}
		return 0;
	}

	/**
	 * Null, empty or unparseable input returns defaultValue; Double.parseDouble itself ignores
	 * surrounding whitespace.
	 */
	public static double parseDoubleOrDefault(String value, double defaultValue) {
		double d = defaultValue;
		if (value != null && value.length() > 0) {
			try {
				d = Double.parseDouble(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * Only digits with an optional leading '-' get past these checks, and parsing goes through
	 * parseShortOrZero, so "70000" yields 0 rather than the default.
	 */
	public static int parseIntOrDefault(String str, int value) {
		if (str != null && str.length() != 0) {
			if (Character.isDigit(str.charAt(0))
					|| (str.length() != 1 && str.charAt(0) == '-' && Character
							.isDigit(str.charAt(1)))) {
				for (int i = 1; i < str.length(); i++) {
					if (!Character.isDigit(str.charAt(i))) {
						return value;
					}
				}
				return parseShortOrZero(str);
			} else {
				return value;
			}
		} else {
			return value;
		}
	}
}
