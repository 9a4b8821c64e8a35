package app.document.reader.docx.mapping;

import org.apache.poi.hwpf.model.StyleDescription;

import java.util.HashMap;

/**
 * Static helpers of the Word-to-DOCX writers: table lookups of binary codes, bit fields, fixed-point
 * and EMU numbers, style ids, and the VML names of the Escher position properties.
 */
public class ValueMapper {
	/**
	 * Indexed by the posh value; anything past "outside" maps to null.
	 */
	private static final String[] POSITIONS_H = {"absolute", "left", "center", "right", "inside", "outside"};
	private static final String[] POSITIONS_V = {"absolute", "top", "center", "bottom", "inside", "outside"};
	private static final String[] ANCHORS = {"margin", "page", "text"};
	/**
	 * These values count from 1, so index 0 holds null and a value of 0 maps to no name.
	 */
	private static final String[] RELATIVE_H = {null, "margin", "page", "text", "char"};
	private static final String[] RELATIVE_V = {null, "margin", "page", "text", "line"};

	/** The entry at index, or null when the index is outside the table. */
	public static String lookup(int index, String[] table) {
		// A negative or too-large index gives null instead of throwing, so unknown codes have no
		// VML name.
		return index >= 0 && index < table.length ? table[index] : null;
	}

	public static String mapIndex(int index, String[] table) {
		return lookup(index, table);
	}

	public static boolean isBitSet(int flags, int bit) {
		// Bits count from 0 at the least significant bit; bit 31 works because only the lowest bit
		// is kept after the shift.
		return ((flags >> bit) & 1) != 0;
	}

	/** count bits of value from bit start up. */
	public static int bits(int value, int start, int count) {
		// The unsigned shift keeps the sign bit from spreading into the field; count must stay
		// below 32. Example: bits(0xB0, 4, 3) is 0xB & 7 = 3.
		return (value >>> start) & ((1 << count) - 1);
	}

	public static boolean hasFlag(int value, int mask) {
		// True only when every bit of mask is set; a zero mask always gives true.
		return (value & mask) == mask;
	}

	/** The four bytes of value, least significant first. */
	public static byte[] toBytes(int value) {
		return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
	}

	/** A 16.16 fixed-point number from its whole part and its fraction (in 65536ths). */
	public static double fixedToDouble(int whole, int fraction) {
		// The fraction is masked to 16 bits, so a sign-extended short still counts as 0 to 65535.
		// Example: whole 1, fraction 0x8000 gives 1.5.
		return whole + (fraction & 0xFFFF) / 65536d;
	}

	/** EMUs (12700 to the point) in points. */
	public static double toPoints(double emu) {
		// Example: 25400 EMU is 2 points.
		return emu / 12700d;
	}

	public static double emuToPoints(long emu) {
		return toPoints(emu);
	}

	/** A picture title for an attribute value: characters that XML does not allow are left out. */
	public static String formatTitle(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Tab, line feed and carriage return are kept; every other character below 0x20 is
			// dropped. A null name throws.
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The style id of a style: the id given to its name in ids when there is one (user styles),
	 * else its name without spaces, as Word forms ids ("Heading 1" -> "Heading1").
	 */
	public static String styleId(StyleDescription sd, HashMap<String, String> ids) {
		// A missing description or name gives null rather than an id.
		if (sd == null || sd.getName() == null) return null;
		if (ids != null && ids.containsKey(sd.getName())) return ids.get(sd.getName());
		// Only spaces are removed; other characters stay as they are.
		return sd.getName().replace(" ", "");
	}

	public static String styleIdOf(StyleDescription sd, HashMap<String, String> ids) {
		return styleId(sd, ids);
	}

	/** posh (msoposh) in VML: absolute, left, center ... */
	public static String horizontalPosition(int value) {
		return lookup(value, POSITIONS_H);
	}

	/** posv (msoposv) in VML: absolute, top, center ... */
	public static String verticalPosition(int value) {
		return lookup(value, POSITIONS_V);
	}

	/** An FSPA anchor (bx or by: 0 margin, 1 page, 2 text) in VML. */
	public static String horizontalRelative(byte anchor) {
		// The byte widens to int, so a negative anchor gives null.
		return lookup(anchor, ANCHORS);
	}

	/** posrelh (msoprh, from 1: margin, page, text, char) in VML. */
	public static String horizontalRelative(int value) {
		return lookup(value, RELATIVE_H);
	}

	/** posrelv (msoprv, from 1: margin, page, text, line) in VML. */
	public static String verticalRelative(int value) {
		return lookup(value, RELATIVE_V);
	}
}
