package app.document.docx.export.escher;

/** The line style boolean properties (0x1ff). Each flag's "use" bit sits sixteen bits above it. */
public class LineBooleans {
	public final boolean line, useLine;

	public LineBooleans(int value) {
		line = (value & 0x8) != 0;
		// Bit 3 (0x8) plus sixteen gives bit 19, 0x80000.
		useLine = (value & 0x80000) != 0;
	}
}
