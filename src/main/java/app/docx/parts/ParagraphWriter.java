package app.docx.parts;

import java.util.Map;

import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;

import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;

/**
 * Writes w:pPr from a paragraph's (or a paragraph style's) ParagraphProperties: style, keep and
 * break flags, spacing, indents, alignment, outline level, and the section that the paragraph
 * ends.
 */
public class ParagraphWriter extends ElementWriter {
	/**
	 * The paragraph mark's properties, the context, the int and the flags are taken for the
	 * callers' sake; this writer writes the paragraph properties alone.
	 */
	public ParagraphWriter(XmlWriter writer, DocumentContext context, CharacterProperties markProperties, byte[] markChpx,
			int index, boolean writeMark, boolean inTable, boolean sectionEnd) {
		super(writer);
	}

	/**
	 * Writes the w:pPr; styleId, when given, is written as w:pStyle and sectPr, when given, is
	 * appended last.
	 */
	public void write(ParagraphProperties pap, Map<String, String> styleIds, XmlElement sectPr, String styleId) {
		XmlElement pPr = new XmlElement("w:pPr");
		if (styleId != null && !styleId.isEmpty()) addValueElement(pPr, "pStyle", styleId, true);
		if (pap != null) {
			if (pap.getFKeepFollow()) addOnOffElement(pPr, true, "keepNext", true);
			if (pap.getFKeep()) addOnOffElement(pPr, true, "keepLines", true);
			if (pap.getFPageBreakBefore()) addOnOffElement(pPr, true, "pageBreakBefore", true);
			if (!pap.getFWidowControl()) addOnOffElement(pPr, false, "widowControl", true);
			XmlElement spacing = new XmlElement("w:spacing");
			if (pap.getDyaBefore() != 0) setAttribute(spacing, "w:before", String.valueOf(pap.getDyaBefore()));
			if (pap.getDyaAfter() != 0) setAttribute(spacing, "w:after", String.valueOf(pap.getDyaAfter()));
			LineSpacingDescriptor lspd = pap.getLspd();
			// LSPD: dyaLine in the low word, fMultLinespace in the high word
			int line = lspd == null ? 0 : (short) lspd.toInt();
			if (line != 0) {
				// with fMultLinespace the line is in 240ths of a line, else in twips (negative: exact)
				setAttribute(spacing, "w:line", String.valueOf(Math.abs(line)));
				setAttribute(spacing, "w:lineRule", (lspd.toInt() >>> 16) != 0 ? "auto" : line < 0 ? "exact" : "atLeast");
			}
			if (spacing.getAttributeCount() > 0) pPr.addChild(spacing);
			XmlElement ind = new XmlElement("w:ind");
			if (pap.getDxaLeft() != 0) setAttribute(ind, "w:left", String.valueOf(pap.getDxaLeft()));
			if (pap.getDxaRight() != 0) setAttribute(ind, "w:right", String.valueOf(pap.getDxaRight()));
			int first = pap.getDxaLeft1();
			if (first > 0) setAttribute(ind, "w:firstLine", String.valueOf(first));
			if (first < 0) setAttribute(ind, "w:hanging", String.valueOf(-first));
			if (ind.getAttributeCount() > 0) pPr.addChild(ind);
			if (pap.getJc() != 0) addValueElement(pPr, "jc", ValueMapper.lookup(pap.getJc(), JUSTIFICATIONS), true);
			if (pap.getLvl() >= 0 && pap.getLvl() < 9) addValueElement(pPr, "outlineLvl", String.valueOf(pap.getLvl()), true);
		}
		if (sectPr != null) pPr.addChild(sectPr);
		if (pPr.getChildCount() > 0) writer.writeRaw(pPr.toXml());
	}
}
