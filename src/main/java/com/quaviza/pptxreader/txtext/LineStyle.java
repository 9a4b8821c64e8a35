/*
 * Holds a visibility flag and one stroke width, which both setters write.
 */
package com.quaviza.pptxreader.txtext;

public class LineStyle {

	public boolean visible = false;
	private float width = 0;

	public void setStrokeWidth(float w)
	{
		width = w;
	}
	
	public void setWidth(float w) {
		width = w;
	}

	public float getWidth() {
		return width;
	}

}
