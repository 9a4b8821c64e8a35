/*
 * Character formatting for a run of text, plus the text segments attached to it; each added
 * segment can set the style's URL and link flag, which hasUrl, getUrl and isLink then report.
 */
package com.quaviza.xlsxreader.txtext;

import app.drawing.shape.Fill;

import android.text.TextUtils;

import java.util.ArrayList;

public class CharStyle {
	public Fill fill;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	public boolean strike = false;
	public int color = 0xff000000;
	public boolean shadow = false;
	public float fontSize = 14;

	public int baseline		= 0;

	/**
	 * 字间距
	 */
	public int spacing = 0;
	
	public Integer highlightColor = null;

	
	private String url = null;
	private ArrayList<TextSegment> segments = null;
	
	public CharStyle(){
		
	}
	
	public void addSegment(TextSegment seg){
		if(segments==null){
			segments = new ArrayList<TextSegment>();
		}
		segments.add(seg);
		// A later segment with a valid URL replaces the earlier URL, and the link flag, once set,
		// stays set.
		if(com.quaviza.charset.TextChecker.isValid(seg.url))
		{
			url = seg.url;
			if(seg.isLink()){
				hasLink = true;
			}
		}
	}
	
	private boolean hasLink = false;
	public boolean isLink(){
		return hasLink;
	}
	
	public boolean hasUrl(){
		return !TextUtils.isEmpty(url);
	}
	
	public String getUrl(){
		return url;
	}
}
