package app.document.docx.export.escher;

/** The shadow style boolean properties (0x23f). Each flag's "use" bit sits sixteen bits above it. */
public class ShadowBooleans {
	public final boolean shadowOn;

	public ShadowBooleans(int value) {
		// On only when both the flag and its use bit are set.
		shadowOn = (value & 0x2) != 0 && (value & 0x20000) != 0;
	}
}
