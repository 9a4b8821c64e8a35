/*
 * Holds one run's text with its edit, selection and formatting flags, a font and an optional
 * picture; hasText is true only for non-null, non-empty text.
 */
package com.quaviza.pptxreader.txtext;

public class TxTextRun {

	public String text = null;
	public boolean editable = true;
	public boolean selectable = true;
	public boolean underlined = false;
	public boolean bold = false;

	public int fontSize = 24;
	public int horizontalAlign = 0;

	public TxTextFont font = new TxTextFont();
	public TxTextBlip picture = null;

	public boolean hasText() {
		return ((text != null) && (text.length() > 0));
	}
}
