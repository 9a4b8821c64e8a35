package com.quaviza.xlsxreader.txtext;

public class TextLayoutStyle {
	/**
	 * These are mutable statics; verticalAlign is compared against them by value, and any other
	 * value is centred.
	 */
	public static int ALIGN_TOP = 1;
	public static int ALIGN_BOTTOM  = 2;
	public static int ALIGN_CENTER = 3;

	
	public float spacingAfter;
	public TextLayoutStyle(){
		spacingAfter = 0.0f;
	}
	
	/* spacing */
	public float lineSpacing = 0;		// spacing between lines
	
	/* anchor */
	public int anchor = 0;
	
	/* margin */
	public float marginLeft = 0;		// spacing between the text and the left border
	public float marginRight = 0;	
	public float marginTop = 0;	
	public float marginBottom = 0;	
	
	public int verticalAlign = ALIGN_TOP;
	
	/* lineScale */
	public float lineScale = 1.0f;
	
	/* rotation of the text in degrees about the shape centre */
	public float rotation = 0;

	/*autofit*/
	public boolean autoFit = false;
}
