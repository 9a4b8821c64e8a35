package com.quaviza.xlsxreader.txtext;

public class TextParagraphStyle {
	public static int LEVEL_ONE = 1;
	public static int LEVEL_TWO = 2;
	public static int LEVEL_THREE = 3;
	public static int LEVEL_FOUR = 4;
	public static int LEVEL_FIVE = 5;
	

	/**
	 * Has no default value, so it is 0 until set; the LEVEL constants start at 1.
	 */
	public int level;	// current outline level
	
	public TextBorder leftStyle = new TextBorder();
	public TextBorder rightStyle = new TextBorder();
	public TextBorder topStyle = new TextBorder();
	
	public float leftIndent = 0.0f;
	public float rightIndent = 0.0f;
	public float firstLineIndent = 0.0f;	// the indent applied on the beginning of first line of the para

	/* alignment */
	public int alignment = 0;

	/* spacing */
	public float spaceBefore = 0.0f;		//spacing between paragraphs
	
	
	public boolean bulleted = false;
	public boolean numbered    = false;
	public boolean wrapped = false;
	public boolean justified = false;
	
	/** 固定行高 */
	public float lineHeight = 0.0f;
	
	/*
	 * bullet character
	 */
	public String bulletText = "";
	
	public CharStyle charStyle = new CharStyle();
	
	public TextRun run = null;
	
}
