/*
 * Holds one styled piece of paragraph text: setStyle copies formatting into the buffer's own
 * CharStyle, and setText stores the text, remapping characters up to 255 into the 0xF000 range
 * when that style is a link.
 */
package com.quaviza.xlsxreader.txtext;

public class TextBuffer {
	private final Object lock = new Object(); 

	public CharStyle style = new CharStyle();
	

	public boolean dirty = false;

	public TextBuffer() {

	}
	
	private String rawText = "";
	private String displayText = "";
	private int position = 0;
	
	public void setOwner( TxTextParagraph owner ){
		this.owner = owner;
	}
	
	public int getLength(){
		return displayText.length();
	}
	
	/**
	 * Segments and the link flag are not copied, so the remapping in setText depends only on
	 * segments added to this buffer's own style.
	 */
	public void setStyle(CharStyle toAdd) {
		style.bold = toAdd.bold;
		style.italic = toAdd.italic;
		style.underline = toAdd.underline;
		style.strike = toAdd.strike;
		style.color = toAdd.color;
		style.fontSize = toAdd.fontSize;
		style.baseline = toAdd.baseline;
		style.spacing = toAdd.spacing;
		style.fill = toAdd.fill;
	}

	public String getText() {
		return displayText;
	}


	public void setText(String text) {
		if (text == null)
			text = "";

		if(style.isLink()){
			// 单字节字符映射到 0xF000 区段
			char[] ch = text.toCharArray();
			for (int i = 0; i<ch.length;i++){
				if (ch[i]>255){
					continue;
				}
				// Keeps the low byte and sets the high bits, so 'A' (0x41) becomes 0xF041.
				ch[i] = (char)((ch[i]&0x00ff)|0xf000);
			}
			rawText = new String(ch);
		}else{
			rawText = text;
		}
		
		// 一般情况下，显示的等于原始的
		displayText = new String(rawText);
	}


	private TxTextParagraph owner = null;

}
