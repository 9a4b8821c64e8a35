package app.document.docx.export.escher;

/** Boolean property flags read for the picture's gray mode (its third bit). Each flag's "use" bit sits sixteen bits above it. */
public class TextBooleans {
	public final boolean grayscale, useGrayscale;

	public TextBooleans(int value) {
		grayscale = (value & 0x4) != 0;
		// Bit 2 (0x4) plus sixteen gives bit 18, 0x40000.
		useGrayscale = (value & 0x40000) != 0;
	}
}
