package app.docx.parts;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.model.types.StshifAbstractType;
import org.apache.poi.util.LittleEndian;

/**
 * What a .doc style sheet (STSH) holds beyond POI's StyleDescription, read from the table stream:
 * the style sheet's fixed header (Stshif, with the default fonts) and, per style, its built-in
 * identifier (sti), kind, next and linked style and its hidden, locked and semi-hidden flags.
 */
public class StyleEntries {
	/**
	 * These defaults stay when the style is not in the sheet or its entry is shorter than 10
	 * bytes.
	 */
	private int sti = 0x0FFE;
	private int styleKind;
	private int istdNext = 0x0FFF;
	private int istdLink = -1;
	private boolean hidden;
	private boolean locked;
	private boolean semiHidden;

	/** The Stshif of the document's style sheet. */
	public static StshifAbstractType stshi(HWPFDocumentCore document) {
		FileInformationBlock fib = document.getFileInformationBlock();
		// The Stshif starts after the 2-byte cbStshi that opens the style sheet.
		return new Header(((HWPFDocument) document).getTableStream(), fib.getFcStshf() + 2);
	}

	/** The Stshif read at an offset. */
	private static class Header extends StshifAbstractType {
		Header(byte[] data, int offset) {
			fillFields(data, offset);
		}
	}

	/** The entry of the style sd of the document's style sheet (an empty one when sd is not in it). */
	public static StyleEntries of(HWPFDocumentCore document, StyleDescription sd) {
		StyleEntries entry = new StyleEntries();
		StyleSheet sheet = document.getStyleSheet();
		int istd = -1;
		for (int i = 0; i < sheet.numStyles(); i++) {
			// Matched by identity; if the same description sat at two indices, the last one would
			// win.
			if (sheet.getStyleDescription(i) == sd) istd = i;
		}
		if (istd < 0) return entry;
		byte[] table = ((HWPFDocument) document).getTableStream();
		int offset = document.getFileInformationBlock().getFcStshf();
		int cbStshi = LittleEndian.getUShort(table, offset);
		StshifAbstractType stshif = stshi(document);
		int cbBase = stshif.getCbSTDBaseInFile();
		// Skips the length word and the cbStshi bytes it counts, to the first STD's length word.
		offset += 2 + cbStshi;
		for (int i = 0; i < istd; i++) {
			// Each STD has a 2-byte length before it, so an empty slot (length 0) still moves the
			// offset by 2.
			offset += 2 + LittleEndian.getUShort(table, offset);
		}
		int cbStd = LittleEndian.getUShort(table, offset);
		// The fields read below reach std + 9 (grfstd at std + 8), so fewer than 10 bytes cannot
		// hold them.
		if (cbStd < 10) return entry;
		int std = offset + 2;
		entry.sti = LittleEndian.getUShort(table, std) & 0x0FFF;
		entry.styleKind = LittleEndian.getUShort(table, std + 2) & 0x000F;
		// istdNext is the upper 12 bits of its word.
		entry.istdNext = LittleEndian.getUShort(table, std + 4) >> 4;
		int grfstd = LittleEndian.getUShort(table, std + 8);
		entry.hidden = (grfstd & 0x0002) != 0;
		entry.semiHidden = (grfstd & 0x0100) != 0;
		entry.locked = (grfstd & 0x0200) != 0;
		// istdLink sits at std + 10, so the entry needs 12 bytes, and the sheet's base STD size
		// must be at least 18.
		if (cbBase >= 18 && cbStd >= 12) {
			// StdfPost2000: istdLink; 0 is no link (Normal is never a linked style)
			int link = LittleEndian.getUShort(table, std + 10) & 0x0FFF;
			entry.istdLink = link == 0 ? -1 : link;
		}
		return entry;
	}

	public int getSti() { return sti; }
	public int getStyleKind() { return styleKind; }
	public int getIstdNext() { return istdNext; }
	public int getIstdLink() { return istdLink; }
	public boolean isFHidden() { return hidden; }
	public boolean isFLocked() { return locked; }
	public boolean isFSemiHidden() { return semiHidden; }
}
