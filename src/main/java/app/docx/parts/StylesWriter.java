/*
 * Writes the styles.xml part from a document's StyleSheet. writeStyles opens the file, emits
 * document defaults through writeRunDefaults and writePprDefaults, adds a built-in table style
 * when slot 11 is empty, then writes one w:style per non-null slot, resolving base, next and
 * linked styles to ids through ValueMapper. Display names come from styleName, which fills
 * userStyleNames with generated names for user-defined styles; after the file is closed that map
 * is stored on the context.
 */
package app.docx.parts;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.StyleDescription;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.model.types.StshifAbstractType;

import app.document.util.DocException;
import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.LanguageCode;
import app.document.reader.docx.mapping.StandardStyle;
import app.document.reader.docx.mapping.ValueMapper;
import app.xml.writer.XmlWriter;

public class StylesWriter {
	/**
	 * Indexed by the style kind number; slot 0 maps to the text "0".
	 */
	private static final String[] STYLE_KINDS = { "0", "paragraph", "character", "table", "numbering" };
	/**
	 * Maps a user style's stored name to its generated UserStyle_N name; null until styleName
	 * meets the first user style.
	 */
	private HashMap<String, String> userStyleNames;
	private DocumentContext context;
	private XmlWriter writer;

	public StylesWriter(DocumentContext context) {
		this.context = context;
		// Only the path, the context output folder plus styles.xml, is fixed here; writeStyles
		// opens the file.
		String outputFilename = context.getOutputDir() + File.separator + "styles.xml";
		writer = new XmlWriter(outputFilename);
	}

	/**
	 * Emits w:rPrDefault only when both the font table and the style-sheet header exist; otherwise
	 * docDefaults gets no run defaults. Each font attribute is added only when its font index
	 * falls inside the font table, and w:lang only when the file information block and its base
	 * are present.
	 */
	private void writeRunDefaults(StyleSheet sh) {
		Ffn[] fontNames = context.document.getFontTable().getFontNames();
		StshifAbstractType stshif = StyleEntries.stshi(context.document);

		if (fontNames != null && stshif != null) {
			writer.startTag("w:rPrDefault");
			writer.startTag("w:rPr");
			writer.beginElement("w:rFonts", true);
			if (stshif.getFtcAsci() < fontNames.length) {
				writer.attribute("w:ascii", fontNames[stshif.getFtcAsci()].getMainFontName());
			}
			if (stshif.getFtcFE() < fontNames.length) {
				writer.attribute("w:eastAsia", fontNames[stshif.getFtcFE()].getMainFontName());
			}
			if (stshif.getFtcOther() < fontNames.length) {
				writer.attribute("w:hAnsi", fontNames[stshif.getFtcOther()].getMainFontName());
			}
			writer.closeStartTag("", true, false);
			writer.endTag("w:rFonts");
			if (context.document.getFileInformationBlock() != null
					&& context.document.getFileInformationBlock().getFibBase() != null) {
				LanguageCode lang = LanguageCode.fromLid(context.document.getFileInformationBlock().getFibBase().getLid());
				writer.beginElement("w:lang", true);
				writer.attribute("w:val", lang.tag());
				writer.closeStartTag("", true, false);
				writer.endTag("w:lang");
			}

			writer.endTag("w:rPr");
			writer.endTag("w:rPrDefault");
		}
	}

	public void writeStyles(StyleSheet sh) throws DocException {
		if (writer == null) {
			return;
		}

		writer.open(true);
		context.listener.onStylesStart();

		writer.startTag("?xml version=\"1.0\" encoding=\"UTF-8\"?");
		writer.beginElement("w:styles", true);
		writer.attribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		writer.closeStartTag("", true, false);
		writer.startTag("w:docDefaults");
		writeRunDefaults(sh);
		writePprDefaults(sh);
		writer.endTag("w:docDefaults");

		// no style at index 11: write a default table style
		if (sh.numStyles() < 12 || sh.getStyleDescription(11) == null) {
			writeDefaultTableStyle();
		}

		for (int i = 0; i < sh.numStyles(); i++) {
			// Runs once per slot, empty ones included, before anything for that slot is written.
			context.checkpoint(writer);
			StyleDescription sd = sh.getStyleDescription(i);
			if (sd != null) {
				writer.beginElement("w:style", true);
				// Kind 1 becomes "paragraph", while an unknown kind such as 7 is written as "7".
				writer.attribute("w:type", styleKindName(StyleEntries.of(context.document, sd).getStyleKind()));
				writer.attribute("w:styleId", ValueMapper.styleId(sd, userStyleNames));
				writer.closeStartTag("", true, false);
				writer.beginElement("w:name", true);
				// Called once per style in slot order, which fixes the UserStyle_N number each
				// user style receives.
				String sdName = styleName(sd);
				writer.attribute("w:val", sdName);
				writer.closeEmpty("", true);
				int basedOn = sd.getBaseStyle();
				// 0x0FFF is treated as no base, and indexes past the last slot are skipped too, so
				// w:basedOn only names an existing slot.
				if (basedOn != 0x0FFF && basedOn < sh.numStyles()) {
					writer.beginElement("w:basedOn", true);
					writer.attribute("w:val", ValueMapper.styleId(sh.getStyleDescription(basedOn), userStyleNames));
					writer.closeEmpty("", true);
				}
				int followedBy = StyleEntries.of(context.document, sd).getIstdNext();
				if (followedBy < sh.numStyles()) {
					writer.beginElement("w:next", true);
					writer.attribute("w:val", ValueMapper.styleId(sh.getStyleDescription(followedBy), userStyleNames));
					writer.closeEmpty("", true);
				}
				int linkedTo = StyleEntries.of(context.document, sd).getIstdLink();
				if ((linkedTo >= 0) && (linkedTo < sh.numStyles())) {
					writer.beginElement("w:link", true);
					writer.attribute("w:val", ValueMapper.styleId(sh.getStyleDescription(linkedTo), userStyleNames));
					writer.closeEmpty("", true);
				}
				if (StyleEntries.of(context.document, sd).isFLocked()) {
					writer.startTag("w:locked");
					writer.endTag("w:locked");
				}
				if (StyleEntries.of(context.document, sd).isFHidden()) {
					writer.startTag("w:hidden");
					writer.endTag("w:hidden");
				}
				if (StyleEntries.of(context.document, sd).isFSemiHidden()) {
					writer.startTag("w:semiHidden");
					writer.endTag("w:semiHidden");
				}
				// Paragraph properties are written before run properties; the run writer works
				// without revision marking and receives context.userStyleNames, which is only
				// replaced after this loop.
				if (sd.getPAP() != null) {
					ParagraphWriter p = new ParagraphWriter(writer, context, sd.getCHP(), sd.getCHPX(), 0, false, false,
							false);
					p.write(sd.getPAP(), userStyleNames, null, null);
				}
				if (sd.getCHP() != null) {
					RevisionSettings rset = new RevisionSettings();
					rset.mode = RevisionSettings.RevisionMode.NoRevision;
					RunWriter rw = new RunWriter(writer, context.document, rset, sd.getPAP(), true, false);
					rw.write(sd.getCHP(), context.userStyleNames);
				}

				writer.endTag("w:style");
			}
		}
		writer.endTag("w:styles");
		writer.close();
		// The map built in this pass reaches the context only after the file is closed.
		if (context != null) {
			context.userStyleNames = userStyleNames;
		}
	}

	/**
	 * Writes an empty w:pPrDefault container.
	 */
	void writePprDefaults(StyleSheet sh) {
		writer.startTag("w:pPrDefault");
		writer.endTag("w:pPrDefault");
	}

	/**
	 * Returns a kind name for 0 through 4 and the number as text for anything else, negatives
	 * included.
	 */
	private String styleKindName(int kind) {
		if (kind >= 0 && kind < STYLE_KINDS.length) {
			return STYLE_KINDS[kind];
		}
		return String.valueOf(kind);
	}

	/**
	 * Built-in styles found by sti get their enum name when sti is below 159, else sti as text.
	 * User styles get UserStyle_N, N being the map size when the name is first met: "Quote" then
	 * "Note" become UserStyle_0 and UserStyle_1, and a later "Quote" reuses UserStyle_0.
	 */
	private String styleName(StyleDescription sd) {
		String ret = "";
		String sdName = "";
		if (sd != null) {
			sdName = sd.getName();
			int sti = StyleEntries.of(context.document, sd).getSti();
			StandardStyle s = StandardStyle.fromSti(sti);
			if (s == null || s == StandardStyle.User) {
				// user styles get generated names, reused for the same style name
				if (userStyleNames != null) {
					if (userStyleNames.containsKey(sd.getName())) {
						ret = userStyleNames.get(sd.getName());
					} else {
						ret = "UserStyle_" + userStyleNames.size();
						userStyleNames.put(sd.getName(), ret);
					}
				} else {
					userStyleNames = new HashMap<String, String>();
					ret = "UserStyle_" + 0;
					userStyleNames.put(sd.getName(), ret);
				}
			} else {
				if (sti < 159) {
					ret = s.name();
				} else {
					ret = String.valueOf(sti);
				}
			}
		}
		// An empty or null stored name is returned as is instead of the computed name, though a
		// user style has already been recorded in the map by then.
		if (TextUtils.isEmpty(sdName)) {
			return sdName;
		}
		return ret;
	}

	/**
	 * Writes a TableNormal table style marked as default, with zero indent and zero top and bottom
	 * cell margins; left and right margins are 108 dxa, that is 108 twentieths of a point, or 5.4
	 * pt.
	 */
	void writeDefaultTableStyle() {
		writer.beginElement("w:style", true);
		writer.attribute("w:type", "table");
		writer.attribute("w:default", "1");
		writer.attribute("w:styleId", "TableNormal");
		writer.closeStartTag("", true, false);
		writer.beginElement("w:name", true);
		writer.attribute("w:val", "Normal Table");
		writer.closeEmpty("", true);
		writer.beginElement("w:uiPriority", true);
		writer.attribute("w:val", "99");
		writer.closeEmpty("", true);
		writer.beginElement("w:semiHidden", true);
		writer.closeEmpty("", true);
		writer.beginElement("w:unhideWhenUsed", true);
		writer.closeEmpty("", true);
		writer.beginElement("w:qFormat", true);
		writer.closeEmpty("", true);
		writer.startTag("w:tblPr");
		writer.beginElement("w:tblInd", true);
		writer.attribute("w:w", "0");
		writer.attribute("w:type", "dxa");
		writer.closeEmpty("", true);
		writer.startTag("w:tblCellMar");
		writer.beginElement("w:top", true);
		writer.attribute("w:w", "0");
		writer.attribute("w:type", "dxa");
		writer.closeEmpty("", true);
		writer.beginElement("w:left", true);
		writer.attribute("w:w", "108");
		writer.attribute("w:type", "dxa");
		writer.closeEmpty("", true);
		writer.beginElement("w:bottom", true);
		writer.attribute("w:w", "0");
		writer.attribute("w:type", "dxa");
		writer.closeEmpty("", true);
		writer.beginElement("w:right", true);
		writer.attribute("w:w", "108");
		writer.attribute("w:type", "dxa");
		writer.closeEmpty("", true);
		writer.endTag("w:tblCellMar");
		writer.endTag("w:tblPr");
		writer.endTag("w:style");

	}
}
