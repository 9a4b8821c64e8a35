package app.docx.parts;

import java.util.Map;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;

import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;

/**
 * Writes w:rPr from a run's (or a style's) CharacterProperties: revision mark, fonts, bold,
 * italic, caps, strike, hidden, colour, size, underline, highlight and sub/superscript.
 */
public class RunWriter extends ElementWriter {
	private static final String[] UNDERLINES = { "none", "single", "words", "double", "dotted", null, "thick", "dash",
			null, "dotDash", "dotDotDash", "wave", null, null, null, null, null, null, null, null, "dottedHeavy",
			null, null, "dashedHeavy", null, "dashDotHeavy", "dashDotDotHeavy", "wavyHeavy", null, null, null, null, null, null,
			null, null, null, null, null, "dashLong", null, null, null, "wavyDouble", null, null, null, null, null, null,
			null, null, null, null, null, "dashLongHeavy" };
	private static final String[] VERTICAL_ALIGNS = { "baseline", "superscript", "subscript" };
	private final HWPFDocumentCore document;
	private final RevisionSettings revision;

	/** The paragraph properties and the two flags are taken for the callers' sake. */
	public RunWriter(XmlWriter writer, HWPFDocumentCore document, RevisionSettings revision, ParagraphProperties pap,
			boolean styleDefinition, boolean paragraphMark) {
		super(writer);
		this.document = document;
		this.revision = revision;
	}

	/** Writes the w:rPr (nothing when no property is set); styleIds is not needed for these properties. */
	public void write(CharacterProperties chp, Map<String, String> styleIds) {
		XmlElement rPr = new XmlElement("w:rPr");
		if (revision != null && revision.mode == RevisionSettings.RevisionMode.Deleted) {
			addValueElement(rPr, "del", "", true);
		}
		Ffn[] fonts = document.getFontTable() == null ? null : document.getFontTable().getFontNames();
		if (fonts != null) {
			XmlElement rFonts = new XmlElement("w:rFonts");
			if (chp.getFtcAscii() < fonts.length) setAttribute(rFonts, "w:ascii", fonts[chp.getFtcAscii()].getMainFontName());
			if (chp.getFtcFE() < fonts.length) setAttribute(rFonts, "w:eastAsia", fonts[chp.getFtcFE()].getMainFontName());
			if (chp.getFtcOther() < fonts.length) setAttribute(rFonts, "w:hAnsi", fonts[chp.getFtcOther()].getMainFontName());
			if (rFonts.getAttributeCount() > 0) rPr.addChild(rFonts);
		}
		if (chp.isFBold()) addOnOffElement(rPr, true, "b", true);
		if (chp.isFItalic()) addOnOffElement(rPr, true, "i", true);
		if (chp.isFCaps()) addOnOffElement(rPr, true, "caps", true);
		if (chp.isFSmallCaps()) addOnOffElement(rPr, true, "smallCaps", true);
		if (chp.isFStrike()) addOnOffElement(rPr, true, "strike", true);
		if (chp.isFDStrike()) addOnOffElement(rPr, true, "dstrike", true);
		if (chp.isFVanish()) addOnOffElement(rPr, true, "vanish", true);
		int ico = chp.getIco();
		if (ico > 0 && ico < ICO_COLORS.length) addValueElement(rPr, "color", ICO_COLORS[ico], true);
		if (chp.getHps() > 0) addValueElement(rPr, "sz", String.valueOf(chp.getHps()), true);
		int kul = chp.getKul();
		if (chp.isFHighlight() && chp.getIcoHighlight() > 0) {
			addValueElement(rPr, "highlight", HIGHLIGHTS[Math.min(chp.getIcoHighlight(), HIGHLIGHTS.length - 1)], true);
		}
		if (kul > 0 && kul < UNDERLINES.length && UNDERLINES[kul] != null) addValueElement(rPr, "u", UNDERLINES[kul], true);
		int iss = chp.getIss();
		if (iss > 0 && iss < VERTICAL_ALIGNS.length) addValueElement(rPr, "vertAlign", VERTICAL_ALIGNS[iss], true);
		if (rPr.getChildCount() > 0) writer.writeRaw(rPr.toXml());
	}

	/** ico highlight colours as ST_HighlightColor names. */
	public static final String[] HIGHLIGHTS = { "none", "black", "blue", "cyan", "green", "magenta", "red", "yellow",
			"white", "darkBlue", "darkCyan", "darkGreen", "darkMagenta", "darkRed", "darkYellow", "darkGray",
			"lightGray" };
}
