package com.quaviza.xlsxreader.txtext;

import com.quaviza.pptxreader.txtext.TxTextFragment;

/**
 * One font choice of a sheet text run; url holds its typeface name. A symbol typeface (isLink)
 * makes the run's 8-bit characters move to 0xF000 + code, where such fonts keep their glyphs.
 */
public class TextSegment {
	public String url = null;

	public boolean isLink() {
		// A null url is never a symbol font; otherwise the prefix match of TxTextFragment applies.
		return TxTextFragment.isSymbolFont(url);
	}
}
