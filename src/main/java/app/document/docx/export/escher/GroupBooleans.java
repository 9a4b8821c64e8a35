package app.document.docx.export.escher;

/** The group shape boolean properties (0x3bf). Each flag's "use" bit sits sixteen bits above it. */
public class GroupBooleans {
	public final boolean hidden, useHidden, behindDocument, useBehindDocument, allowInCell, useAllowInCell;

	public GroupBooleans(int value) {
		hidden = (value & 0x2) != 0;
		useHidden = (value & 0x20000) != 0;
		behindDocument = (value & 0x20) != 0;
		useBehindDocument = (value & 0x200000) != 0;
		allowInCell = (value & 0x8000) != 0;
		// Bit 15 plus sixteen is bit 31, the int's sign bit. The mask test still works on it.
		useAllowInCell = (value & 0x80000000) != 0;
	}
}
