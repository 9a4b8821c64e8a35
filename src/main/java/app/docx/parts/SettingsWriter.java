/*
 * Writes the settings.xml part of a WordprocessingML package from a DocumentProperties snapshot.
 * writeSettings drives the whole pass: it opens the inherited writer, notifies the context
 * listener, emits the root element and each setting in a fixed sequence, then hands the
 * compatibility block to writeCompatFlags and the revision-id list to writeRsids before closing
 * the file. Both helpers write into the already open writer, so they only work between the root
 * start and end tags. The context supplies the output folder, the listener and the rsid list.
 */
package app.docx.parts;

import java.io.File;

import app.document.reader.docx.DocumentProperties;

import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;

public class SettingsWriter extends ElementWriter {
	/**
	 * Lookup table passed to ValueMapper.mapIndex with the saved zoom kind; a kind of 0 is never
	 * looked up because writeSettings then leaves w:val out.
	 */
	private static final String[] ZOOM_VALUES = { "none", "fullPage", "bestFit" };
	/**
	 * Lookup table passed to ValueMapper.mapIndex with the footnote position code; a code of 0 is
	 * never looked up because w:pos is then left out.
	 */
	private static final String[] FOOTNOTE_POSITIONS = { "beneathText", "docEnd", "pageBottom", "sectEnd" };
	/**
	 * Kept for the listener callback and the rsid list read while the file is written.
	 */
	private DocumentContext context;

	public SettingsWriter(DocumentContext context) {
		// Only the target path, the context output folder plus settings.xml, is fixed here; the
		// file itself is opened in writeSettings.
		super(new XmlWriter(context.getOutputDir() + File.separator + "settings.xml"));
		this.context = context;
	}

	/**
	 * Always writes the w:compat container, even when no flag is set, with one empty child per
	 * enabled flag in the order of the checks below. Most children follow their property directly,
	 * but adjustLineHeightInTable, balanceSingleByteDoubleByteWidth, doNotExpandShiftReturn and
	 * doNotLeaveBackslashAlone are written when their stored bit is clear.
	 */
	private void writeCompatFlags(DocumentProperties p) {
		writer.startTag("w:compat");
		if (p.isFusenormalstyleforlist()) {
			writer.beginElement("w:useNormalStyleForList", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontuseindentasnumberingtabstop()) {
			writer.beginElement("w:doNotUseIndentAsNumberingTabStop", true);
			writer.closeEmpty("", true);
		}
		if (p.isFfelinebreak11()) {
			writer.beginElement("w:useAltKinsokuLineBreakRules", true);
			writer.closeEmpty("", true);
		}
		if (p.isFallowspaceofsamestyleintable()) {
			writer.beginElement("w:allowSpaceOfSameStyleInTable", true);
			writer.closeEmpty("", true);
		}
		if (p.isFww11indentrules()) {
			writer.beginElement("w:doNotSuppressIndentation", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontautofitconstrainedtables()) {
			writer.beginElement("w:doNotAutofitConstrainedTables", true);
			writer.closeEmpty("", true);
		}
		if (p.isFautofitlikeww11()) {
			writer.beginElement("w:autofitToFirstFixedWidthCell", true);
			writer.closeEmpty("", true);
		}
		if (p.isFhangulwidthlikeww11()) {
			writer.beginElement("w:displayHangulFixedWidth", true);
			writer.closeEmpty("", true);
		}
		if (p.isFsplitpgbreakandparamark()) {
			writer.beginElement("w:splitPgBreakAndParaMark", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontvertaligncellwithsp()) {
			writer.beginElement("w:doNotVertAlignCellWithSp", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontbreakconstrainedforcedtables()) {
			writer.beginElement("w:doNotBreakConstrainedForcedTable", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontvertalignintxbx()) {
			writer.beginElement("w:doNotVertAlignInTxbx", true);
			writer.closeEmpty("", true);
		}
		if (p.isFword11kerningpairs()) {
			writer.beginElement("w:useAnsiKerningPairs", true);
			writer.closeEmpty("", true);
		}
		if (!p.isFDontAdjustLineHeightInTable()) {
			writer.beginElement("w:adjustLineHeightInTable", true);
			writer.closeEmpty("", true);
		}
		if (p.isFaligntablesrowbyrow()) {
			writer.beginElement("w:alignTablesRowByRow", true);
			writer.closeEmpty("", true);
		}
		if (p.isFapplybreakingrules()) {
			writer.beginElement("w:applyBreakingRules", true);
			writer.closeEmpty("", true);
		}
		if (p.isFuseautospaceforfullwidthalpha()) {
			writer.beginElement("w:autoSpaceLikeWord95", true);
			writer.closeEmpty("", true);
		}
		if (!p.isFDntBlnSbDbWid()) {
			writer.beginElement("w:balanceSingleByteDoubleByteWidth", true);
			writer.closeEmpty("", true);
		}
		if (p.isFConvMailMergeEsc()) {
			writer.beginElement("w:convMailMergeEsc", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontbreakwrappedtables()) {
			writer.beginElement("w:doNotBreakWrappedTables", true);
			writer.closeEmpty("", true);
		}
		if (!p.isfExpShRtn()) {
			writer.beginElement("w:doNotExpandShiftReturn", true);
			writer.closeEmpty("", true);
		}
		if (!p.isFLeaveBackslashAlone()) {
			writer.beginElement("w:doNotLeaveBackslashAlone", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontsnaptogridincell()) {
			writer.beginElement("w:doNotSnapToGridInCell", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontuseasianbreakrules()) {
			writer.beginElement("w:doNotUseEastAsianBreakRules", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontusehtmlparagraphautospacing()) {
			writer.beginElement("w:doNotUseHTMLParagraphAutoSpacing", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontwraptextwithpunct()) {
			writer.beginElement("w:doNotWrapTextWithPunct", true);
			writer.closeEmpty("", true);
		}
		if (p.isFftnlayoutlikeww8()) {
			writer.beginElement("w:footnoteLayoutLikeWW8", true);
			writer.closeEmpty("", true);
		}
		if (p.isFforgetlasttabalign()) {
			writer.beginElement("w:forgetLastTabAlignment", true);
			writer.closeEmpty("", true);
		}
		if (p.isFgrowautofit()) {
			writer.beginElement("w:growAutofit", true);
			writer.closeEmpty("", true);
		}
		if (p.isFlayoutrawtablewidth()) {
			writer.beginElement("w:layoutRawTableWidth", true);
			writer.closeEmpty("", true);
		}
		if (p.isFlayouttablerowsapart()) {
			writer.beginElement("w:layoutTableRowsApart", true);
			writer.closeEmpty("", true);
		}
		if (p.isFlinewraplikeword6()) {
			writer.beginElement("w:lineWrapLikeWord6", true);
			writer.closeEmpty("", true);
		}
		if (p.isFMWSmallCaps()) {
			writer.beginElement("w:mwSmallCaps", true);
			writer.closeEmpty("", true);
		}
		if (p.isFNoColumnBalance()) {
			writer.beginElement("w:noColumnBalance", true);
			writer.closeEmpty("", true);
		}
		if (p.isFNoLeading()) {
			writer.beginElement("w:noLeading", true);
			writer.closeEmpty("", true);
		}
		if (p.isFNoSpaceRaiseLower()) {
			writer.beginElement("w:noSpaceRaiseLower", true);
			writer.closeEmpty("", true);
		}
		if (p.isFNoTabForInd()) {
			writer.beginElement("w:noTabHangInd", true);
			writer.closeEmpty("", true);
		}
		if (p.isFPrintBodyBeforeHdr()) {
			writer.beginElement("w:printBodyTextBeforeHeader", true);
			writer.closeEmpty("", true);
		}
		if (p.isFMapPrintTextColor()) {
			writer.beginElement("w:printColBlack", true);
			writer.closeEmpty("", true);
		}
		if (p.isFdontallowfieldendselect()) {
			writer.beginElement("w:selectFldWithFirstOrLastChar", true);
			writer.closeEmpty("", true);
		}
		if (p.isFsplayoutlikeww8()) {
			writer.beginElement("w:shapeLayoutLikeWW8", true);
			writer.closeEmpty("", true);
		}
		if (p.isFShowBreaksInFrames()) {
			writer.beginElement("w:showBreaksInFrames", true);
			writer.closeEmpty("", true);
		}
		if (p.isFMakeSpaceForUL()) {
			writer.beginElement("w:spaceForUL", true);
			writer.closeEmpty("", true);
		}
		if (p.isFTruncDxaExpand()) {
			writer.beginElement("w:spacingInWholePoints", true);
			writer.closeEmpty("", true);
		}
		if (p.isFsubonsize()) {
			writer.beginElement("w:subFontBySize", true);
			writer.closeEmpty("", true);
		}
		if (p.isFSupressSpdfAfterPageBreak()) {
			writer.beginElement("w:suppressSpBfAfterPgBrk", true);
			writer.closeEmpty("", true);
		}
		if (p.isFSupressTopSpacing()) {
			writer.beginElement("w:suppressTopSpacing", true);
			writer.closeEmpty("", true);
		}
		if (p.isFSwapBordersFacingPgs()) {
			writer.beginElement("w:swapBordersFacingPages", true);
			writer.closeEmpty("", true);
		}
		if (p.isFDntULTrlSpc()) {
			writer.beginElement("w:ulTrailSpace", true);
			writer.closeEmpty("", true);
		}
		if (p.isFprintmet()) {
			writer.beginElement("w:usePrinterMetrics", true);
			writer.closeEmpty("", true);
		}
		if (p.isFuseword2002tablestylerules()) {
			writer.beginElement("w:useWord2002TableStyleRules", true);
			writer.closeEmpty("", true);
		}
		if (p.isFuserword97linebreakingrules()) {
			writer.beginElement("w:useWord97LineBreakRules", true);
			writer.closeEmpty("", true);
		}
		if (p.isFwpjust()) {
			writer.beginElement("w:wpJustification", true);
			writer.closeEmpty("", true);
		}
		if (p.isFwpspace()) {
			writer.beginElement("w:wpSpaceWidth", true);
			writer.closeEmpty("", true);
		}
		if (p.isFWrapTrailSpaces()) {
			writer.beginElement("w:wrapTrailSpaces", true);
			writer.closeEmpty("", true);
		}
		writer.endTag("w:compat");
	}

	/**
	 * Produces the whole file in one pass, opening the writer here and closing it at the end.
	 * Elements land in the order of the blocks below, so moving a block moves its element inside
	 * w:settings.
	 */
	public void writeSettings(DocumentProperties p) {
		writer.open(true);
		// The listener is told only after the file is open and before any content is written.
		context.listener.onSettingsStart();

		writer.startTag("?xml version=\"1.0\" encoding=\"UTF-8\"?");
		writer.beginElement("w:settings", true);
		writer.attribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		writer.closeStartTag("", true, false);

		// w:percent is always written from the saved scale, while w:val appears only for a nonzero
		// zoom kind; with kind 0 and scale 100 the element carries just w:percent="100".
		writer.beginElement("w:zoom", true);
		writer.attribute("w:percent", String.valueOf(p.getWScaleSaved()));
		if (p.getZkSaved() != 0) {
			writer.attribute("w:val", ValueMapper.mapIndex(p.getZkSaved(), ZOOM_VALUES));
		}
		writer.closeEmpty("", true);

		if (p.isFdispbkspsaved()) {
			writer.beginElement("w:displayBackgroundShape", true);
			writer.closeEmpty("", true);
		}
		// Inverted flag: the element is written when the stored "do not embed" bit is clear.
		if (!p.isFdonotembedsystemfont()) {
			writer.beginElement("w:embedSystemFonts", true);
			writer.closeEmpty("", true);
		}
		if (p.isFMirrorMargins()) {
			writer.beginElement("w:mirrorMargins", true);
			writer.closeEmpty("", true);
		}
		if (p.isFFacingPages()) {
			writer.beginElement("w:evenAndOddHeaders", true);
			writer.closeEmpty("", true);
		}

		// Built aside and emitted only if it gains an attribute; grammar is the only one set here,
		// so proofState appears only when the grammar-clean flag is on.
		XmlElement proofState = new XmlElement("w:proofState");
		if (p.isFGramAllClean()) {
			addAttribute(proofState, "w:grammar", "clean");
		}
		if (proofState.attributeCount() > 0) {
			writer.writeRaw(proofState.toXml());
		}
		if (p.grfFmtFilter != 0) {
			// style pane filter flags, written as four hex digits
			writer.beginElement("w:stylePaneFormatFilter", true);
			// A filter of 31 is written as "001f"; the width is a minimum, so larger values print
			// with more digits.
			writer.attribute("w:val", String.format("%04x", p.grfFmtFilter));
			writer.closeEmpty("", true);
		}
		// Always written, with the tab spacing exactly as stored.
		writer.beginElement("w:defaultTabStop", true);
		writer.attribute("w:val", String.valueOf(p.getDxaTab()));
		writer.closeEmpty("", true);

		// Both grid spacing elements are written together and only under the grid flag; the
		// margins-origin element sits in the same check, so it never appears without them.
		if (p.isDoGrid()) {
			writer.beginElement("w:displayHorizontalDrawingGridEvery", true);
			writer.attribute("w:val", String.valueOf(p.getdDxGridDisplay()));
			writer.closeEmpty("", true);

			writer.beginElement("w:displayVerticalDrawingGridEvery", true);
			writer.attribute("w:val", String.valueOf(p.getDyGridDisplay()));
			writer.closeEmpty("", true);

			if (p.isFFollowMargins()) {
				writer.beginElement("w:doNotUseMarginsForDrawingGridOrigin", true);
				writer.closeEmpty("", true);
			}
		}

		// Needs both the typography flag and the kerning flag; either one clear suppresses the
		// element.
		if (p.isDoptypography() && p.isFKerningPunct()) {
			writer.beginElement("w:noPunctuationKerning", true);
			writer.closeEmpty("", true);
		}

		// Same build-then-check pattern as proofState: each nonzero value adds one attribute and
		// the element is dropped when all three are zero. A start number of 1 with the other two
		// at 0 gives a footnotePr carrying only w:numStart="1".
		XmlElement footnotePr = new XmlElement("w:footnotePr");
		if (p.getNFtn() != 0) {
			addAttribute(footnotePr, "w:numStart", String.valueOf(p.getNFtn()));
		}
		if (p.getRncFtn() != 0) {
			addAttribute(footnotePr, "w:numRestart", String.valueOf(p.getRncFtn()));
		}
		if (p.getFpc() != 0) {
			addAttribute(footnotePr, "w:pos", ValueMapper.mapIndex(p.getFpc(), FOOTNOTE_POSITIONS));
		}
		if (footnotePr.attributeCount() > 0) {
			writer.writeRaw(footnotePr.toXml());
		}

		// Compatibility options and rsids come last, inside the still-open root element.
		writeCompatFlags(p);

		writeRsids();

		// The root end tag must precede close so the file ends as a complete document.
		writer.endTag("w:settings");
		writer.close();
	}

	/**
	 * Always writes w:rsids with one w:rsid per entry of context.rsids, in iteration order; an
	 * empty collection leaves an empty container, and a null one throws as the loop starts.
	 */
	private void writeRsids() {
		writer.startTag("w:rsids");
		for (String r : context.rsids) {
			writer.beginElement("w:rsid", true);
			writer.attribute("w:val", r);
			writer.closeEmpty("", true);
		}
		writer.endTag("w:rsids");
	}
}
