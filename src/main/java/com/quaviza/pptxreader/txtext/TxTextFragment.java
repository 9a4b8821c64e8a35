package com.quaviza.pptxreader.txtext;

/**
 * One font choice of a run (latin, east-asian, complex-script or symbol typeface).
 */
public class TxTextFragment {
	/** Fonts whose glyphs sit at 0xF000 + the 8-bit code instead of at the code itself. */
	private static final String[] SYMBOL_FONTS = { "symbol", "wingdings", "webdings", "marlett", "mt extra" };

	public String typeface = null;

	public boolean isSymbolFont() {
		return isSymbolFont(typeface);
	}

	public static boolean isSymbolFont(String typeface) {
		if (typeface == null) return false;
		// Matching uses a trimmed, lower-case prefix, so "Wingdings 2" also counts as a symbol
		// font.
		String name = typeface.trim().toLowerCase();
		for (String symbol : SYMBOL_FONTS) {
			if (name.startsWith(symbol)) return true;
		}
		return false;
	}
}
