package app.document.docx.export.escher;

/** The fill style boolean properties (0x1bf). Each flag's "use" bit sits sixteen bits above it. */
public class FillBooleans {
	public final boolean filled, useFilled;

	public FillBooleans(int value) {
		filled = (value & 0x10) != 0;
		// 0x10 is bit 4, so its use bit is bit 20, 0x100000.
		useFilled = (value & 0x100000) != 0;
	}
}
