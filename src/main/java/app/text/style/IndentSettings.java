/*
 * Holds paragraph indentation values, each null when unset, and writes the set ones as an ind
 * element under the given namespace prefix. Lengths go through ColorFormat.toTwips, while the
 * chars values are written as hundredths. equals compares all seven fields with null-safe
 * matching.
 */
package app.text.style;

import app.xml.writer.XmlWriter;
import app.document.util.ColorFormat;

public class IndentSettings {
	public Float startIndent = null; // ind.left
	public Float endIndent = null;
	public Float hangingIndent = null;
	public Float hangingChars = null;
	public Float firstLineIndent = null;
	public Float firstLineChars = null;
	public Integer leftChars = null;
	
	public IndentSettings() {
	}
	
	/**
	 * Copies indent settings from specified source
	 * @param source
	 */
	public void copyFrom(IndentSettings source) {
		// A null source leaves this instance untouched instead of clearing it.
		if(source == null) {
			return;
		}
		startIndent = source.startIndent;
		endIndent = source.endIndent;
		hangingIndent = source.hangingIndent;
		hangingChars = source.hangingChars;		
		firstLineIndent = source.firstLineIndent;
		firstLineChars = source.firstLineChars;		
		leftChars = source.leftChars;		
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null) {
			return false;
		}
		if(!(o instanceof IndentSettings)) {
			return false;
		}
		IndentSettings item = (IndentSettings) o;
		boolean eq = valueEquals(startIndent, item.startIndent) && 
		valueEquals(firstLineChars, item.firstLineChars) && 
				valueEquals(hangingIndent, item.hangingIndent) && 
				valueEquals(hangingChars, item.hangingChars) &&  
				valueEquals(firstLineIndent, item.firstLineIndent) && 
				valueEquals(endIndent, item.endIndent) && 
				valueEquals(leftChars, item.leftChars);
		return eq;		
	}
	
	public boolean isEmpty() {
		// Only four fields are checked here, so firstLineIndent, firstLineChars or leftChars may
		// be set while this still returns true; writeXml checks all seven.
		return startIndent == null && endIndent == null && hangingIndent == null && 
				hangingChars == null;
	}
	
	public void writeXml(XmlWriter doc, String ns) {
		// skip if all fields are unset
		if(startIndent == null && endIndent == null && hangingChars == null && hangingIndent == null &&  
				firstLineIndent == null && firstLineChars == null && leftChars == null) {
			return;
		}
		
		doc.startElement(ns, "ind", "");
  		if(startIndent != null) {
  			float left = startIndent;
  			// The left value written is start plus hanging, e.g. start 36 and hanging 18 give 54
  			// before twip conversion; the sum is skipped when start is exactly 31680.0.
  			if(startIndent != 31680.0f && hangingIndent != null) {
  				left += hangingIndent;
  			}
  			doc.writeElement(ns, "left", "", String.valueOf(ColorFormat.toTwips(left)));
  		}
  		if(endIndent != null) {
  			doc.writeElement(ns, "right", "", String.valueOf(ColorFormat.toTwips(endIndent)));
  		}
  		if(hangingIndent != null) {
  			doc.writeElement(ns, "hanging", "", String.valueOf(ColorFormat.toTwips(hangingIndent)));
  		}
  		if(hangingChars != null) {
  			// Chars are written as whole hundredths, so 1.5 becomes 150 and 0.257 is truncated to
  			// 25.
  			doc.writeElement(ns, "hangingChars", "", String.valueOf((int)(100.0f * hangingChars)));
  		}
  		if(firstLineIndent != null) {
  			doc.writeElement(ns, "firstLine", "", String.valueOf(ColorFormat.toTwips(firstLineIndent)));
  		}
  		if(firstLineChars != null) {
  			doc.writeElement(ns, "firstLineChars", "", String.valueOf((int)(100.0f * firstLineChars)));
  		}
  		if(leftChars != null) {
  			doc.writeElement(ns, "leftChars", "", String.valueOf(leftChars));
  		}
  		doc.endElement();
	}
	
	private boolean valueEquals(Object left, Object right) {
		// Two nulls match; a null on one side only, or values unequal by equals, do not.
		if(left == null) {
			if(right != null) {
				return false;
			}
		}
		else if(!left.equals(right)) {
			return false;
		}
		return true;
	}

}
