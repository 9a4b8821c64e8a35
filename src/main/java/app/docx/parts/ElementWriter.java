package app.docx.parts;

import org.apache.poi.hwpf.model.Colorref;
import org.apache.poi.hwpf.model.types.TCAbstractType;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;

import app.document.util.DocException;
import app.office.convert.docx.xml.XmlAttribute;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;

/**
 * Base of the .doc-to-.docx part writers: the writer they write to, and helpers that add the common
 * WordprocessingML children (value, on/off and width elements, borders, shading) to an element
 * built in memory.
 */
public class ElementWriter {
	/** jc codes of a paragraph or table row (0 left ... 9 thaiDistribute). */
	public static final String[] JUSTIFICATIONS = { "left", "center", "right", "both", "distribute", "mediumKashida",
			"numTab", "highKashida", "lowKashida", "thaiDistribute" };
	/** pcVert of a floating table: 0 margin, 1 page, 2 text. */
	public static final String[] VERTICAL_ANCHORS = { "margin", "page", "text" };
	/** pcHorz of a floating table: 0 text (column), 1 margin, 2 page. */
	public static final String[] HORIZONTAL_ANCHORS = { "text", "margin", "page" };
	/** Brc border types (brcType) by code; codes past the table are written as "single". */
	private static final String[] BORDER_TYPES = { "none", "single", "thick", "double", null, "hairline", "dotted",
			"dashed", "dotDash", "dotDotDash", "triple", "thinThickSmallGap", "thickThinSmallGap",
			"thinThickThinSmallGap", "thinThickMediumGap", "thickThinMediumGap", "thinThickThinMediumGap",
			"thinThickLargeGap", "thickThinLargeGap", "thinThickThinLargeGap", "wave", "doubleWave", "dashSmallGap",
			"dashDotStroked", "threeDEmboss", "threeDEngrave", "outset", "inset" };
	/** ipat shading patterns by code (0 clear, 1 solid, 2 pct5 ...). */
	private static final String[] SHADING_PATTERNS = { "clear", "solid", "pct5", "pct10", "pct20", "pct25", "pct30",
			"pct40", "pct50", "pct60", "pct70", "pct75", "pct80", "pct90", "horzStripe", "vertStripe",
			"reverseDiagStripe", "diagStripe", "horzCross", "diagCross", "thinHorzStripe", "thinVertStripe",
			"thinReverseDiagStripe", "thinDiagStripe", "thinHorzCross", "thinDiagCross" };
	/** The 16 ico colours of Word 97 (index 0 is auto). */
	public static final String[] ICO_COLORS = { "auto", "000000", "0000FF", "00FFFF", "00FF00", "FF00FF", "FF0000",
			"FFFF00", "FFFFFF", "000080", "008080", "008000", "800080", "800000", "808000", "808080", "C0C0C0" };

	protected XmlWriter writer;

	public ElementWriter(XmlWriter writer) {
		this.writer = writer;
	}

	/** Writes one object of the story (a shape, a picture ...); the base class writes nothing. */
	public void writeObject(Object node, int index) throws DocException {
	}

	/** The w: name of a child: names given without a prefix get "w:". */
	private static String qualify(String name) {
		return name.indexOf(':') < 0 ? "w:" + name : name;
	}

	/** Removes the child of that name from parent, so that unique elements are there once. */
	private static void removeChild(XmlElement parent, String name) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChild(i).getName().equals(name)) parent.removeChild(i);
		}
	}

	/**
	 * Adds w:name with w:val = value (an empty value gives the element alone); a null value adds
	 * nothing. With unique an earlier child of that name is replaced.
	 */
	protected void addValueElement(XmlElement parent, String name, String value, boolean unique) {
		if (value == null) return;
		String qName = qualify(name);
		if (unique) removeChild(parent, qName);
		XmlElement element = new XmlElement(qName);
		if (!value.isEmpty()) element.addAttribute(new XmlAttribute("w:val", value));
		parent.addChild(element);
	}

	/** Adds an on/off property: w:name when on, w:name w:val="0" when off. */
	protected void addOnOffElement(XmlElement parent, boolean on, String name, boolean unique) {
		addValueElement(parent, name, on ? "" : "0", unique);
	}

	/** Adds w:name w:w=value w:type="dxa" (a width in twips). */
	protected void addWidthElement(XmlElement parent, String name, String value, boolean unique) {
		String qName = qualify(name);
		if (unique) removeChild(parent, qName);
		XmlElement element = new XmlElement(qName);
		element.addAttribute(new XmlAttribute("w:w", value));
		element.addAttribute(new XmlAttribute("w:type", "dxa"));
		parent.addChild(element);
	}

	/** Sets an attribute of the element (replacing a value it had). */
	protected void setAttribute(XmlElement element, String name, String value) {
		element.putAttribute(name, value);
	}

	protected void addAttribute(XmlElement element, String name, String value) {
		element.addAttribute(new XmlAttribute(name, value));
	}

	/** Adds w:shd (pattern, its colour and the fill) for a cell, row or paragraph shading. */
	protected void addShading(XmlElement parent, ShadingDescriptor shd) {
		XmlElement element = new XmlElement("w:shd");
		int ipat = shd.getIpat();
		element.addAttribute(new XmlAttribute("w:val", ipat >= 0 && ipat < SHADING_PATTERNS.length ? SHADING_PATTERNS[ipat] : "clear"));
		element.addAttribute(new XmlAttribute("w:color", colorOf(shd.getCvFore())));
		element.addAttribute(new XmlAttribute("w:fill", colorOf(shd.getCvBack())));
		removeChild(parent, "w:shd");
		parent.addChild(element);
	}

	private static String colorOf(Colorref color) {
		if (color == null || color.isEmpty() || (color.getValue() >>> 24) == 0xFF) return "auto";
		int v = color.getValue();
		// COLORREF holds red in the low byte
		return String.format("%02X%02X%02X", v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF);
	}

	/**
	 * Fills a border element (w:top, w:left ...) from a Brc: type, width in eighths of a point,
	 * spacing in points, colour, shadow and frame. color, when given, is an RGB value that wins
	 * over the Brc's ico colour.
	 */
	protected void fillBorder(BorderCode border, XmlElement element, Integer color) {
		int type = border.getBorderType();
		String name = type >= 0 && type < BORDER_TYPES.length ? BORDER_TYPES[type] : "single";
		element.putAttribute("w:val", name == null ? "single" : name);
		element.putAttribute("w:sz", String.valueOf(border.getLineWidth()));
		element.putAttribute("w:space", String.valueOf(border.getSpace()));
		if (color != null) {
			element.putAttribute("w:color", String.format("%06X", color & 0xFFFFFF));
		} else {
			int ico = border.getColor();
			element.putAttribute("w:color", ico >= 0 && ico < ICO_COLORS.length ? ICO_COLORS[ico] : "auto");
		}
		if (border.isShadow()) element.putAttribute("w:shadow", "1");
		if (border.isFrame()) element.putAttribute("w:frame", "1");
	}

	protected void writeBorder(BorderCode border, XmlElement element, Integer color) {
		fillBorder(border, element, color);
	}

	/** The text flow of a cell (1 vertical, 2 backward, 4 rotated font: 0 lrTb, 1 tbRl, 3 btLr, 4 lrTbV, 5 tbRlV). */
	protected static int textFlow(TCAbstractType tc) {
		return (tc.isFVertical() ? 1 : 0) | (tc.isFBackward() ? 2 : 0) | (tc.isFRotateFont() ? 4 : 0);
	}

	/** Adds a border element to its parent (w:tcBorders, w:pgBorders ...). */
	protected void addBorder(XmlElement parent, XmlElement border) {
		parent.addChild(border);
	}

	protected void appendChild(XmlElement parent, XmlElement child) {
		addBorder(parent, child);
	}
}
