/*
 * Turns shading settings (pattern, fill, color, tints, theme values) into a background color and
 * an optional pattern paint, and writes them back as a "shd" element. applyShading returns a
 * two-slot array, [0] the fill color as an Integer or null and [1] a Paint or null, and may
 * recolor the given text paint to ColorFormat.complementOf so text differs from the shading.
 * copyFrom and reset cover the same eight fields, and writeXml passes each through
 * ColorFormat.bundleValue with its cache key.
 */
package app.text.style;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;

import app.document.util.ColorFormat;
import app.drawing.graphics.ColorMath;
import app.xml.writer.XmlWriter;

/*
 * Shading settings, written out as a "shd" element.
 */
public class TextShading {

	private static final String TAG = "TxShd";

	/**
	 * fill and color are hex strings without "#", which applyShading prepends, or "auto".
	 */
	public String fill = null, color = null, pattern = null;
	
	public String themeFill = null, themeColor = null;
	
	public Integer fillTint = null;

	public Integer colorTint = null;
	
	public Integer fillThemeTint = null;

	/**
	 * A null pattern returns both slots null; patterns other than "clear", "solid" and "pct..."
	 * leave them null too.
	 */
	public Object[] applyShading(TextPaint paint) {
		final Object[] result = new Object[2];
		if (this.pattern == null)
			return result;
    	Integer dwFill = null; 		
    	android.graphics.Paint patternPaint = null;
	    // fillTint wins over the fill string; "auto" or an unparsable fill leaves the fill null,
	    // parse errors only being logged.
	    if (this.pattern.equals("clear")) {
    		if (fillTint != null)
    			dwFill = ColorFormat.applyTint(fillTint, fillThemeTint);
    		else {
	    		if (this.fill != null && !this.fill.equalsIgnoreCase("auto"))
	    			try {
					dwFill = Color.parseColor("#" + this.fill);
	    			} catch (IllegalArgumentException e) {
						Log.e(TAG, "rPr", e);
	    			}
	    	}			
	    }
    	else if (this.pattern.equals("solid")) {
    		Integer dwText = null;
    		if (this.color != null && !this.color.equalsIgnoreCase("auto"))
    			try {
    				dwText = colorTint != null ? colorTint : Integer.valueOf(Color.parseColor("#" + this.color));
    			} catch (IllegalArgumentException e) {
    				Log.e(TAG, "rPr", e);
    			}
    		else if (this.color != null && this.color.equalsIgnoreCase("auto"))
    			dwText = Color.BLACK;
			dwFill = ColorFormat.applyFillTint(dwText, fillThemeTint);
	        // Text drawn in the fill color would vanish, so it is switched to the complement.
	        if (paint != null && dwFill != null && paint.getColor() == dwFill.intValue())
	        	paint.setColor(ColorFormat.complementOf(dwFill.intValue()));
    	}
    	else if (this.pattern.startsWith("pct")) {
    		if (fillTint != null)
    			dwFill = ColorFormat.applyTint(fillTint, fillThemeTint);
    		else {
	    		if (this.fill != null && !this.fill.equalsIgnoreCase("auto"))
	    			try {
					dwFill = Color.parseColor("#" + this.fill);
	    			} catch (IllegalArgumentException e) {
						Log.e(TAG, "rPr", e);
	    			}
	    		else if (this.fill != null && this.fill.equalsIgnoreCase("auto"))
	    			dwFill = Color.BLACK;
				else
					dwFill = 0;
    		}
    		
    		// Stays 0 when color is missing or unparsable.
    		int dwText = 0;
    		if (this.color != null && !this.color.equalsIgnoreCase("auto"))
    			try {
    				dwText = colorTint != null ? colorTint : Color.parseColor("#" + this.color);
    			} catch (IllegalArgumentException e) {
    				Log.e(TAG, "rPr", e);
    			}
    		else if (this.color != null && this.color.equalsIgnoreCase("auto"))
    			dwText = Color.BLACK;
			int nLevel = ColorMath.patternLevel(this.pattern);
			float fMix = ColorMath.patternRatio(this.pattern);
			// When fill equals the text color or its complement, the two are blended by the
			// pattern ratio into one fill and no pattern paint is made.
			if (dwFill != null && (dwFill == dwText || ColorFormat.complementOf(dwText) == dwFill))
				dwFill = ColorFormat.blendColors(dwText, dwFill, fMix);
			else
				patternPaint = ColorMath.patternPaint(nLevel, dwFill, dwText);
    		if (paint != null) {
    			// Level 10 and up draws the pattern over text in the same color, so that text is
    			// switched to the complement.
    			if (nLevel >= 10 && paint.getColor() == dwText)
    				paint.setColor(ColorFormat.complementOf(dwText));
    			else if (dwFill != null) {
    				if (dwText == dwFill.intValue()) {
        				if (paint.getColor() == dwText)
        					paint.setColor(ColorFormat.complementOf(dwText));    					
    				}
    			}
    		}
    	}
	    result[0] = dwFill;
	    result[1] = patternPaint;
		return result;
	}
	
	public void copyFrom(TextShading shading) {
		if (shading == null)
			return;
		fill = shading.fill;
		color = shading.color;
		pattern = shading.pattern;
		fillTint = shading.fillTint;
		colorTint = shading.colorTint;
		themeColor = shading.themeColor;
		themeFill = shading.themeFill;
		fillThemeTint = shading.fillThemeTint;		
	}
	
	public void reset() {
		fill = null;
		color = null;
		pattern = null;
		colorTint = null;
		fillTint = null;
		fillThemeTint = null;
		themeColor = null;
		themeFill = null;
	}
	
	/**
	 * Each value is written only when bundleValue returns non-null; themeFillTint is written as
	 * lowercase hex, e.g. 191 becomes "bf".
	 */
	public void writeXml(XmlWriter writer, Bundle cache, String docPrefix) {
		writer.startElement(docPrefix, "shd", "");
		String value = (String) ColorFormat.bundleValue(cache, "shd_fill", fill);
		if (value != null) {
			writer.writeValueElement(docPrefix, "fill", "", value);
		}
		value = (String) ColorFormat.bundleValue(cache, "shd_color", color);
		if (value != null) {
			writer.writeValueElement(docPrefix, "color", "", value);
		}
		value = (String) ColorFormat.bundleValue(cache, "shd_val", pattern);
		if (value != null) {
			writer.writeValueElement(docPrefix, "val", "", value);
		}
		value = (String) ColorFormat.bundleValue(cache, "shd_themefill", this.themeFill);
		if (value != null) {
			writer.writeValueElement(docPrefix, "themeFill", "", value);
		}
		value = (String) ColorFormat.bundleValue(cache, "shd_themecolor", this.themeColor);
		if (value != null) {
			writer.writeValueElement(docPrefix, "themeColor", "", value);
		}
		Integer intTint = (Integer) ColorFormat.bundleValue(cache, "shd_themefilltint", fillThemeTint);
		if (intTint != null) {
			writer.writeValueElement(docPrefix, "themeFillTint", "", Integer.toHexString(intTint));
		}
		writer.endElement(); //shd
	}
	
}
