package org.apache.poi.hslf.model;

import com.quaviza.pptxreader.txtext.TxTextBody;

/**
 * The text of a legacy presentation shape, laid out and drawn as a text box (the slides' text
 * route); shapes receive it to set their text defaults.
 */
public class TextRun {
	public final TxTextBody body;

	/**
	 * body may be null, in which case drawText draws nothing.
	 */
	public TextRun(TxTextBody body) {
		this.body = body;
	}
}
