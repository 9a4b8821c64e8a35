/*
 * Plain data for one run of text with visibility, weight, size and style flags; hasText is false
 * for null or empty text.
 */
package com.quaviza.xlsxreader.txtext;

import android.graphics.Typeface;

public class TextRun {
	public String text = null;
		
	public boolean visible = true;
	
	public boolean enabled = true;
	
	public boolean bold = false;
	public boolean italic = false;
	
	public int fontSize = 24;
	public int fontStyle = Typeface.NORMAL;
	
	
	public PageProcessor ownerStyle = new PageProcessor();
	
	
	public TextEffect extra = null;
	
	public boolean hasText(){
		return text != null && text.length()>0;
	}
	
}
