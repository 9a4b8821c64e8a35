/*
 * Holds a text frame's size, position, wrap and drop-cap settings, parses their names from
 * strings, and writes them back as a framePr element. Unset lengths are NaN for width and height
 * and zero for spacing and offsets, and writeXml omits each field still at its unset value,
 * converting lengths with ColorFormat.toTwips. getFrameBounds and getFrameHeight apply the height
 * rule to a measured box or height: "exact" fixes the height and "atLeast" makes it a minimum.
 */
package app.text.style;

import android.graphics.RectF;
import android.text.TextUtils;

import app.xml.writer.XmlWriter;
import app.document.util.ColorFormat;

public class FrameProperties {
	public static final int FRAME_NONE = 0;
	
	public static final int DROP_CAP_NONE = 0;
	public static final int DROP_CAP_DROP = 1;
	public static final int DROP_CAP_MARGIN = 2;
	
	public static final int WRAP_AUTO = 0;
	public static final int WRAP_AROUND = 1;
	public static final int WRAP_THROUGH = 2;
	public static final int WRAP_TIGHT = 3;
	public static final int WRAP_NOT_BESIDE = 4;
	
	public boolean anchorLock = false;
	public int dropCap = 0;
	/**
	 * NaN means no height was given; getFrameHeight, measureHeight and writeXml all test for it
	 * before using the value.
	 */
	public float height = Float.NaN;
	public String hAnchor = null;
	/**
	 * Compared case-insensitively with "exact" and "atLeast"; any other non-empty value acts like
	 * automatic height.
	 */
	public String hRule = null;
	public float hSpace = 0.0f;
	public int lines = 0;
	public String vAnchor = null;
	public float vSpace = 0.0f;
	public float width = Float.NaN;
	public int wrap = 0;
	public float x = 0.0f;
	public String xAlign = null;
	public float y = 0.0f;
	public String yAlign = null;
	
	public FrameProperties() {
	}
	
	/**
	 * Copies frame property from specified source
	 * @param source
	 */
	public void copyFrom(FrameProperties source) {
		anchorLock = source.anchorLock;
		dropCap = source.dropCap;
		height = source.height;
		hAnchor = source.hAnchor;
		hRule = source.hRule;
		hSpace = source.hSpace;
		lines = source.lines;
		vAnchor = source.vAnchor;
		
		vSpace = source.vSpace;
		
		width = source.width;
		wrap = source.wrap;
		x = source.x;
		xAlign = source.xAlign;
		y = source.y;
		yAlign = source.yAlign;
	}
	
	/**
	 * Rectangle of frame bounds based on dimension and rules specified in settings
	 * @param rc
	 * @return
	 */
	public RectF getFrameBounds(RectF rc) {
		// new rectangle if none given
		if(rc == null) {
			rc = new RectF();
		}
		
		// use width if specified
		if(!Float.isNaN(width)) {
			// Edits the given rectangle in place and leaves left and top where they are; for
			// example, left 10 and width 100 give right 110.
			rc.right = rc.left + width;	
		}
		
		if(!TextUtils.isEmpty(hRule) && !Float.isNaN(height)) {
			// exact rule fixes the frame height
			if(hRule.equalsIgnoreCase("exact")) {
				// Only the exact rule sets the bottom, e.g. top 100 and height 50 give 150;
				// atLeast and auto leave the height to measuring.
				rc.bottom = rc.top + height;
			}
		}
		
		return rc;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof FrameProperties)) {
			return false;
		}
		FrameProperties p = (FrameProperties) o;
		// Float.compare treats two NaN values as equal, so two frames that both leave width or
		// height unset still compare equal.
		if(!(Float.compare(width, p.width) == 0 && 
				Float.compare(height, p.height) == 0 && 
				wrap == p.wrap && 
				x == p.x && 
				y == p.y && 
				Float.compare(hSpace, p.hSpace) == 0 && 
				Float.compare(vSpace, p.vSpace) == 0 && 
				lines == p.lines && 
				dropCap == p.dropCap && 
				anchorLock == p.anchorLock)) {
			return false;
		}
		// Each string pair matches when both are null or equal by case-sensitive equals, unlike
		// the case-insensitive parsing of these values elsewhere.
		if(vAnchor != null ? !vAnchor.equals(p.vAnchor) : p.vAnchor != null ) {
			return false;
		}
		if(hAnchor != null ? !hAnchor.equals(p.hAnchor) : p.hAnchor != null) {
			return false;
		}
		if(xAlign != null ? !xAlign.equals(p.xAlign) : p.xAlign != null) {
			return false;
		}
		if(yAlign != null ? !yAlign.equals(p.yAlign) : p.yAlign != null) {
			return false;
		}
		if(hRule != null ? !hRule.equals(p.hRule) : p.hRule != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns wrap type with specified name , case insensitive, default - wrap auto
	 * @param wrap
	 * @return
	 */
	public static int parseWrapType(String wrap) {
		// Empty, null and unrecognized names all yield WRAP_AUTO, so a misspelled name cannot be
		// told apart from auto.
		int value = WRAP_AUTO;
		if(TextUtils.isEmpty(wrap)) {
			return value;
		}
		if(wrap.equalsIgnoreCase("around")) {
			value = WRAP_AROUND;
		}
		else if(wrap.equalsIgnoreCase("auto")) {
			value = WRAP_AUTO;
		}
		else if(wrap.equalsIgnoreCase("notBeside")) {
			value = WRAP_NOT_BESIDE;
		}
		else if(wrap.equalsIgnoreCase("through")) {
			value = WRAP_THROUGH;
		}
		else if(wrap.equalsIgnoreCase("tight")) {
			value = WRAP_TIGHT;
		}
		return value;
	}
	
	/**
	 * Tests if frame has a wrap type and a position or anchor
	 * @return
	 */
	public boolean isWrapped() {
		// A frame counts as wrapped only when wrap is above auto and at least one alignment or
		// anchor string is set; a wrap type with no position does not count.
		return (wrap > WRAP_AUTO) && (xAlign != null || yAlign != null || vAnchor != null || hAnchor != null);
	}
	
	/**
	 * Returns frame height for the specified actual bounds according to the height rule
	 * @param actual
	 * @return
	 */
	@Deprecated
	public float measureHeight(RectF actual) {
		float dim = 0.0f;
		if(actual == null) {
			// With nothing measured, the stored height is used alone, or zero when it is unset.
			dim = !Float.isNaN(height) ? height : 0.0f;
		}
		else if(!TextUtils.isEmpty(hRule) && !Float.isNaN(height)) {
			if(hRule.equalsIgnoreCase("exact")) {
				dim = height;
			}
			else if(hRule.equalsIgnoreCase("atLeast")) {
				float h = actual.height();
				// atLeast keeps the larger of the two, e.g. height 30 with a measured 20 gives 30,
				// and a measured 45 gives 45.
				dim = (h < height) ? height : h;
			}
			// auto
			else {
				dim = actual.height();
			}
		}
		else {
			dim = actual.height();
		}
		
		return dim;
	}
	
	public float getFrameHeight(float actual) {
		float dim = 0.0f;
		// NaN marks a height not yet measured; the stored height is then returned as is, or zero
		// when that is also NaN.
		if(Float.isNaN(actual)) {
			dim = !Float.isNaN(height) ? height : 0.0f;
		}
		else if(!TextUtils.isEmpty(hRule) && !Float.isNaN(height)) {
			if(hRule.equalsIgnoreCase("exact")) {
				dim = height;
			}
			else if(hRule.equalsIgnoreCase("atLeast")) {
				float h = actual;
				dim = (h >= height) ? h : height;
			}
			// auto
			else {
				dim = actual;
			}
		}
		else {
			dim = actual;
		}
		return dim;
	}
	
	public static int parseDropCap(String cap) {
		// Names other than "drop" and "margin", compared case-insensitively, give DROP_CAP_NONE.
		int value = DROP_CAP_NONE;
		if(TextUtils.isEmpty(cap)) {
			return value;
		}
		if(cap.equalsIgnoreCase("drop")) {
			value = DROP_CAP_DROP;
		}
		else if(cap.equalsIgnoreCase("margin")) {
			value = DROP_CAP_MARGIN;
		}
		return value;
	}
	
	public void writeXml(XmlWriter doc) {
		doc.startElement("", "framePr", "");
		if(anchorLock) {
			doc.writeElement("", "anchorLock", "", "true");
		}
		if(dropCap != DROP_CAP_NONE) {
			// Any set value other than DROP_CAP_DROP is written as "margin", so out-of-range
			// numbers do not get a name of their own.
			String value = (dropCap == DROP_CAP_DROP) ? "drop" : "margin";
			doc.writeElement("", "dropCap", "", value);
		}
		if(!Float.isNaN(height)) {
			doc.writeElement("", "h", "", String.valueOf(ColorFormat.toTwips(height)));
		}
		if(hAnchor != null) {
			doc.writeElement("", "hAnchor", "", hAnchor);
		}
		if(hRule != null) {
			doc.writeElement("", "hRule", "", hRule);
		}
		// Zero spacing and offsets count as unset here and below, so an explicit zero is never
		// written.
		if(hSpace != 0) {
			doc.writeElement("", "hSpace", "", String.valueOf(ColorFormat.toTwips(hSpace)));			
		}
		if(lines != 0) {
			doc.writeElement("", "lines", "", String.valueOf(lines));
		}
		if(vAnchor != null) {
			doc.writeElement("", "vAnchor", "", vAnchor);
		}
		if(vSpace != 0) {
			doc.writeElement("", "vSpace", "", String.valueOf(ColorFormat.toTwips(vSpace)));			
		}
		if(!Float.isNaN(width)) {
			doc.writeElement("", "w", "", String.valueOf(ColorFormat.toTwips(width)));
		}
		if(wrap != WRAP_AUTO) {
			// wrapName returns null for numbers outside the five constants, and such a value is
			// then left out of the output.
			String value = wrapName(wrap);
			if(value != null) {
				doc.writeElement("", "wrap", "", value);
			}
		}
		if(x != 0) {
			doc.writeElement("", "x", "", String.valueOf(ColorFormat.toTwips(x)));
		}
		if(xAlign != null) {
			doc.writeElement("", "xAlign", "", xAlign);
		}
		if(y != 0) {
			doc.writeElement("", "y", "", String.valueOf(ColorFormat.toTwips(y)));
		}
		if(yAlign != null) {
			doc.writeElement("", "yAlign", "", yAlign);
		}
		doc.endElement();
	}
	
	private String wrapName(int value) {
		String name = null;
		switch(value) {
			case WRAP_AUTO:
				name = "auto"; break;
			case WRAP_AROUND:
				name = "around"; break;
			case WRAP_NOT_BESIDE:
				name = "notBeside"; break;
			case WRAP_THROUGH:
				name = "through"; break;
			case WRAP_TIGHT:
				name = "tight"; break;
		}
		return name;
	}
}
