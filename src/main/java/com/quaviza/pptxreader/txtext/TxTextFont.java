package com.quaviza.pptxreader.txtext;

/**
 * The font of a bullet: its typeface name, or null for the paragraph's own font.
 */
public class TxTextFont {
	/**
	 * Null, the default, keeps the paragraph's own font; any other value names the bullet's
	 * typeface.
	 */
	public String name = null;
}
