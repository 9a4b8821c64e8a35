/*
 * Three-valued boolean whose constants carry the names false, true and undefined; fromString
 * matches those names exactly and maps any other string, including null, to B3_UNDEFINED.
 */
package com.tencent.mttreader.text;

public enum TriState {
	B3_FALSE("false"), B3_TRUE("true"), B3_UNDEFINED("undefined");

	TriState(String internalName) {
		value = internalName;
	}

	public static TriState fromBoolean(boolean value) {
		return value ? B3_TRUE : B3_FALSE;
	}

	public static TriState fromString(String internalName) {
		for (TriState value : TriState.values()) {
			if (value.value.equals(internalName)) {
				return value;
			}
		}
		return B3_UNDEFINED;
	}

	public final String value;
}
