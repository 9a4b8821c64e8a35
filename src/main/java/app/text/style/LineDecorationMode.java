/*
 * Names which lines of a paragraph get a decoration, with each constant's label equal to its own
 * name.
 */
package app.text.style;

import android.text.TextUtils;

/**
 * Line decoration mode 
 */
public enum LineDecorationMode {
	allLines("allLines"), 
	firstAndLastLine("firstAndLastLine"), 
	firstLineOnly("firstLineOnly"), 
	lastLineOnly("lastLineOnly"), 
	none("none");
	
	private String label = null;
	
	private LineDecorationMode(String s) {
		label = s;
	}
	
	/**
	 * Returns decoration mode for associated label
	 * @param value
	 * @return
	 */
	public static LineDecorationMode fromValue(String value) {
		LineDecorationMode mode = none;
		if(TextUtils.isEmpty(value)) {
			return mode;
		}
		// Labels are matched case-sensitively; an empty, null or unknown value gives none.
		for(LineDecorationMode m : values()) {
			if(TextUtils.equals(value, m.label)) {
				mode = m;
				break;
			}
		}
		return mode;
	}
}
