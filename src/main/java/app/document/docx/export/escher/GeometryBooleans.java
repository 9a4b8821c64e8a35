package app.document.docx.export.escher;

/** The geometry boolean properties (0x17f). Each flag's "use" bit sits sixteen bits above it. */
public class GeometryBooleans {
	public final boolean fillOk, useFillOk, lineOk, useLineOk;

	public GeometryBooleans(int value) {
		fillOk = (value & 0x1) != 0;
		useFillOk = (value & 0x10000) != 0;
		// lineOk is bit 3 (0x8), so its use bit is bit 19, 0x80000.
		lineOk = (value & 0x8) != 0;
		useLineOk = (value & 0x80000) != 0;
	}
}
