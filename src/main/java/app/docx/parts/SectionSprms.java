package app.docx.parts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SEPX;
import org.apache.poi.hwpf.sprm.SprmIterator;
import org.apache.poi.hwpf.sprm.SprmOperation;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.util.LittleEndian;

/**
 * The section properties of a .doc that POI's SectionProperties does not keep, read from the
 * section's own sprms (its SEPX): which properties the section sets, the footnote position, the
 * right-to-left flags, the Word 2000 page borders and the column widths and spaces.
 */
public class SectionSprms {
	private final Map<Integer, SprmOperation> sprms = new HashMap<>();
	private final Map<Integer, Map<Integer, Integer>> columns = new HashMap<>();

	/** The sprms of section sectionIndex of the document (none when there is no such section). */
	public SectionSprms(HWPFDocument document, int sectionIndex) {
		List<SEPX> sections = document.getSectionTable().getSections();
		if (sectionIndex < 0 || sectionIndex >= sections.size()) return;
		// the SEPX as stored (SEPX.getGrpprl gives POI's own SEP again once it has been read)
		int fc = sections.get(sectionIndex).getSectionDescriptor().getFc();
		byte[] main = document.getMainStream();
		if (fc < 0 || fc + 2 > main.length) return;
		int cb = LittleEndian.getUShort(main, fc);
		byte[] grpprl = new byte[Math.min(cb, main.length - fc - 2)];
		System.arraycopy(main, fc + 2, grpprl, 0, grpprl.length);
		SprmIterator it = new SprmIterator(grpprl, 0);
		while (it.hasNext()) {
			SprmOperation op = it.next();
			if (op.getOperation() == 0x03 || op.getOperation() == 0x04) {
				// sprmSDxaColWidth / sprmSDxaColSpacing: column index, then the twips
				int index = op.getGrpprl()[op.getGrpprlOffset()] & 0xFF;
				int value = (short) ((op.getGrpprl()[op.getGrpprlOffset() + 1] & 0xFF) | (op.getGrpprl()[op.getGrpprlOffset() + 2] << 8));
				columns.computeIfAbsent(op.getOperation(), k -> new HashMap<>()).put(index, value);
			} else {
				sprms.put(op.getOperation(), op);
			}
		}
	}

	private boolean has(int operation) {
		return sprms.containsKey(operation);
	}

	private int operand(int operation) {
		SprmOperation op = sprms.get(operation);
		return op == null ? 0 : op.getOperand();
	}

	public boolean isFSGprfIhdt() { return has(0x14); }
	public boolean isFSPgbProp() { return has(0x2F); }
	public boolean isFRncFtn() { return has(0x3C); }
	public boolean isFRncEdn() { return has(0x3E); }
	public boolean isFNFtn() { return has(0x3F); }
	public boolean isFNfcFtnRef() { return has(0x40); }
	public boolean isFNedn() { return has(0x41); }
	public boolean isFNfcEdnRef() { return has(0x42); }
	public boolean isFLnc() { return has(0x13); }
	public boolean isFLnnMin() { return has(0x1B); }
	public boolean isFPgnStart() { return has(0x1C); }
	public int getFRncFtn() { return operand(0x3C); }
	public int getFRncEdn() { return operand(0x3E); }
	/** The footnote position of the section (sprmSFpc). */
	public int getFpc() { return operand(0x3B); }
	public boolean getFBiDi() { return operand(0x28) != 0; }
	public boolean getFRTLGutter() { return operand(0x2A) != 0; }

	/** The page border of a side in the Word 2000 form (Brc, sprmSBrcTop ...), or null. */
	private BorderCode brc(int operation) {
		SprmOperation op = sprms.get(operation);
		if (op == null) return null;
		byte[] b = op.getGrpprl();
		int o = op.getGrpprlOffset();
		// Brc: cv (4 bytes), dptLineWidth, brcType, dptSpace and flags; as a Brc80 without the colour
		return new BorderCode(new byte[] { b[o + 4], b[o + 5], 0, b[o + 6] }, 0);
	}

	public BorderCode getBrcOperandTop() { return brc(0x34); }
	public BorderCode getBrcOperandLeft() { return brc(0x35); }
	public BorderCode getBrcOperandBottom() { return brc(0x36); }
	public BorderCode getBrcOperandRight() { return brc(0x37); }

	/**
	 * The values of one column sprm by column index, as many as the section has columns (ccolM1
	 * + 1) or more; null when the section gives neither widths nor spaces.
	 */
	private short[] columnValues(int operation) {
		if (columns.isEmpty()) return null;
		int count = operand(0x0B) + 1;
		for (Map<Integer, Integer> values : columns.values()) {
			for (int index : values.keySet()) count = Math.max(count, index + 1);
		}
		short[] result = new short[count];
		Map<Integer, Integer> values = columns.get(operation);
		if (values != null) {
			for (Map.Entry<Integer, Integer> e : values.entrySet()) result[e.getKey()] = (short) (int) e.getValue();
		}
		return result;
	}

	/** The widths of the section's columns by index, or null when it gives none. */
	public short[] getArrWidth() { return columnValues(0x03); }
	/** The spaces after the section's columns by index, or null when it gives none. */
	public short[] getArrSpace() { return columnValues(0x04); }
}
