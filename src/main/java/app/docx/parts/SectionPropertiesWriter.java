/*
 * Converts one section's properties from a binary Word document into a WordprocessingML w:sectPr
 * element, and does nothing unless the context's document is an HWPFDocument.
 * writeSectionProperties reads the section's SectionProperties together with the section's sprm
 * flags, which decide which optional values exist. It fills detached child elements, writes any
 * header and footer stories through the story writers, and appends them in schema order to the
 * shared sectPr. It then serializes the result to the writer. The second constructor fills a
 * sectPr supplied by the caller and has no writer, so nothing is written raw.
 */
package app.docx.parts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.BorderCode;
import org.apache.poi.hwpf.usermodel.HeaderStories;
import org.apache.poi.hwpf.usermodel.SectionProperties;

import app.document.util.DocException;
import word.convert.handler.BlockSpec;
import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.ValueMapper;
import app.office.convert.docx.xml.XmlAttribute;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;

public class SectionPropertiesWriter extends ElementWriter {
	/**
	 * Indexed by the footnote or endnote restart code through ValueMapper.lookup; the other tables
	 * below are indexed the same way by their section values.
	 */
	private static final String[] restartModes = {"continuous","eachSect","eachPage"};
	private static final String[] docGridTypes = {"default","linesAndChars","lines","snapToChars"};
	private static final String[] sectionBreakTypes = {"continuous","nextColumn", "nextPage","evenPage","oddPage"};
	private static final String[] verticalAlignTypes = {"top","center","both","bottom"};
	private static final String[] pageNumberFormats = {"decimal","upperRoman","lowerRoman","upperLetter","lowerLetter","ordinal","cardinalText","ordinalText","hex","chicago","ideographDigital","japaneseCounting","aiueo","iroha","decimalFullWidth","decimalHalfWidth","japaneseLegal","japaneseDigitalTenThousand","decimalEnclosedCircle","decimalFullWidth2","aiueoFullWidth","irohaFullWidth","decimalZero","bullet","ganada","chosung","decimalEnclosedFullstop","decimalEnclosedParen","decimalEnclosedCircleChinese","ideographEnclosedCircle","ideographTraditional","ideographZodiac","ideographZodiacTraditional","taiwaneseCounting","ideographLegalTraditional","taiwaneseCountingThousand","taiwaneseDigital","chineseCounting","chineseLegalSimplified","chineseCountingThousand","decimal","koreanDigital"};
	private static final String[] lineRestartModes = {"newPage", "newSection", "continuous"};
	/**
	 * Returned by getSectionType; it stays nextPage until writeSectionProperties replaces it with
	 * the entry that bkc selects.
	 */
	private String sectionType = "nextPage";
	private int sectionIndex;
	/**
	 * Page width and both margins are kept in fields so the column code can derive the printable
	 * width from them.
	 */
	private int pageWidth;
	private int leftMargin;
	private int rightMargin;
	/**
	 * Per-column widths and gaps from the sprms; lastColumnIndex holds ccolM1, the column count
	 * minus one.
	 */
	private short[] columnWidths;
	private short[] columnSpaces;
	private int lastColumnIndex;
	private boolean fromDocument = true;
	private DocumentContext context;
	/**
	 * Accumulates every child of the section; header and footer references land here first, before
	 * any other child is appended.
	 */
	private XmlElement sectPr = new XmlElement("w:sectPr");
	private boolean pendingFlag;

	/**
	 * Starts from an empty sectPr and serializes it to the given writer at the end of
	 * writeSectionProperties.
	 */
	public SectionPropertiesWriter(XmlWriter writer, DocumentContext context,
			int sectionIndex) {
		super(writer);
		this.context = context;
		this.sectionIndex = sectionIndex;
	}

	public void writeSectionProperties(SectionProperties sep, Map<Integer, ArrayList<BlockSpec>> headers, Map<Integer, ArrayList<BlockSpec>> footers) throws DocException {
		if(context.document instanceof HWPFDocument){
			XmlElement pgSz = new XmlElement("w:pgSz");
			XmlElement pgMar = new XmlElement("w:pgMar");
			XmlElement lnNumType = new XmlElement("w:lnNumType");
			XmlElement cols = new XmlElement("w:cols");
			XmlElement docGrid = new XmlElement("w:docGrid");
			XmlElement pgBorders = new XmlElement("w:pgBorders");
			XmlElement paperSrc = new XmlElement("w:paperSrc");
			XmlElement footnotePr = new XmlElement("w:footnotePr");
			XmlElement endnotePr = new XmlElement("w:endnotePr");
			XmlElement pgNumType = new XmlElement("w:pgNumType");
			HeaderStories headerStories = new HeaderStories((HWPFDocument)context.document);
			SectionSprms sprms = new SectionSprms((HWPFDocument)context.document, sectionIndex);
			// With no grpfIhdt sprm every bit is set, so every header and footer slot is tried and
			// only slots with content produce references.
			char flags = '\u00ff'; // 0b11111111
			if(sprms.isFSGprfIhdt()){
				flags = (char) sep.getGrpfIhdt();
			}

			// Splits pgbProp into display, offset and z-order fields; only a z-order value of 1
			// sets offsetFrom to page, otherwise the attribute is omitted.
			if(sprms.isFSPgbProp()){
				// write page borders
				int pgbProp = sep.getPgbProp();
				int displayFlags = ValueMapper.bits(pgbProp, 0, 3);
				int offsetFlags = ValueMapper.bits(pgbProp, 3, 2);
				int zOrder = ValueMapper.bits(pgbProp, 5, 3);
				if(zOrder == 1){
					setAttribute(pgBorders, "w:offsetFrom", "page");
				}
				// Display 0 maps to allPages, 1 to firstPage, and any other value to notFirstPage.
				if(displayFlags == 0){
					setAttribute(pgBorders, "w:display", "allPages");
				} else if(displayFlags == 1){
					setAttribute(pgBorders, "w:display", "firstPage");
				} else {
					setAttribute(pgBorders, "w:display", "notFirstPage");
				}
			}
			
			// Stories are keyed by sectionIndex*3 plus a slot: 0 default, 1 first, 2 even. For
			// section 2 that means keys 6, 7 and 8. Bits 0, 1 and 4 select the even, default and
			// first headers; bits 2, 3 and 5 select the matching footers.
			if (headers != null) {
				if(ValueMapper.isBitSet(flags, 0)) {
					writeStoryReference(headers.get(sectionIndex*3+2), "headerReference", "even", true);
				}
				if(ValueMapper.isBitSet(flags, 1)) {
					writeStoryReference(headers.get(sectionIndex*3), "headerReference", "default", true);
				}
				if(ValueMapper.isBitSet(flags, 4)) {
					writeStoryReference(headers.get(sectionIndex*3+1), "headerReference", "first", true);
				}
			}
			if (footers != null) {
				if(ValueMapper.isBitSet(flags, 2)) {
					writeStoryReference(footers.get(sectionIndex*3+2), "footerReference", "even", false);
				}
				if(ValueMapper.isBitSet(flags, 3)) {
					writeStoryReference(footers.get(sectionIndex*3), "footerReference", "default", false);
				}
				if(ValueMapper.isBitSet(flags, 5)) {
					writeStoryReference(footers.get(sectionIndex*3+1), "footerReference", "first", false);
				}
			}			
			// Margins are written in twips and also kept for the column width arithmetic below.
			leftMargin = sep.getDxaLeft();
			setAttribute(pgMar, "w:left", String.valueOf(leftMargin));
			rightMargin = sep.getDxaRight();
			setAttribute(pgMar, "w:right", String.valueOf(rightMargin));
			setAttribute(pgMar, "w:top", String.valueOf(sep.getDyaTop()));
			setAttribute(pgMar, "w:bottom", String.valueOf(sep.getDyaBottom()));
			setAttribute(pgMar, "w:gutter", String.valueOf(sep.getDzaGutter()));
			setAttribute(pgMar, "w:header", String.valueOf(sep.getDyaHdrTop()));
			setAttribute(pgMar, "w:footer", String.valueOf(sep.getDyaHdrBottom()));

			pageWidth = sep.getXaPage();
			setAttribute(pgSz, "w:w", String.valueOf(pageWidth));
			setAttribute(pgSz, "w:h", String.valueOf(sep.getYaPage()));
			setAttribute(pgSz, "w:orient", !sep.getDmOrientPage()?"landscape":"portrait"); // false means landscape

			setAttribute(paperSrc, "w:first", String.valueOf(sep.getDmBinFirst()));
			setAttribute(paperSrc, "w:other", String.valueOf(sep.getDmBinOther()));

			// Each side prefers the border from sep and falls back to the sprm operand when that
			// border is null or empty. A side element is added only when some non-empty border is
			// found. Sides are processed in the order top, left, bottom, right.
			BorderCode bc = sep.getBrcTop();
			if(bc == null || bc.isEmpty()){
				bc = sprms.getBrcOperandTop();
			}
			if(bc != null && !bc.isEmpty()){
				XmlElement sideBorder = new XmlElement("w:top");
				writeBorder(bc, sideBorder, null);
				appendChild(pgBorders, sideBorder);
			}

			bc = sep.getBrcLeft();
			if(bc == null || bc.isEmpty()){
				bc = sprms.getBrcOperandLeft();
			}
			if(bc != null && !bc.isEmpty()){
				XmlElement sideBorder = new XmlElement("w:left");
				writeBorder(bc, sideBorder, null);
				appendChild(pgBorders, sideBorder);
			}

			bc = sep.getBrcBottom();
			if(bc == null || bc.isEmpty()){
				bc = sprms.getBrcOperandBottom();
			}
			if(bc != null && !bc.isEmpty()){
				XmlElement sideBorder = new XmlElement("w:bottom");
				writeBorder(bc, sideBorder, null);
				appendChild(pgBorders, sideBorder);
			}

			bc = sep.getBrcRight();
			if(bc == null || bc.isEmpty()){
				bc = sprms.getBrcOperandRight();
			}
			if(bc != null && !bc.isEmpty()){
				XmlElement sideBorder = new XmlElement("w:right");
				writeBorder(bc, sideBorder, null);
				appendChild(pgBorders, sideBorder);
			}

			// Only fpc value 2 produces a pos element; any other value leaves footnote position
			// unset.
			if(sprms.getFpc() == 2){
				addValueElement(footnotePr, "w:pos", "beneathText", true);
			}
			if(sprms.isFNfcFtnRef()){
				addValueElement(footnotePr, "numFmt", NumberFormatUtils.nameOf(sep.getNfcFtnRef()), true);
			}
			if(sprms.isFNfcEdnRef()){
				addValueElement(endnotePr, "numFmt", NumberFormatUtils.nameOf(sep.getNfcEdnRef()), true);
			}
			if(sprms.isFNFtn()){
				addValueElement(footnotePr, "numStart", String.valueOf(sep.getNFtn()), true);
			}
			if(sprms.isFNedn()){
				addValueElement(endnotePr, "numStart", String.valueOf(sep.getNEdn()), true);
			}
			if(sprms.isFRncFtn()){
				addValueElement(footnotePr, "numRestart", ValueMapper.lookup(sprms.getFRncFtn(),restartModes), true);
			}
			if(sprms.isFRncEdn()){
				addValueElement(endnotePr, "numRestart", ValueMapper.lookup(sprms.getFRncEdn(),restartModes), true);
			}


			// docGrid always receives attributes here, so it is always appended later.
			setAttribute(docGrid, "w:linePitch", String.valueOf(sep.getDyaLinePitch()));
			setAttribute(docGrid, "w:charSpace", String.valueOf(sep.getDxtCharSpace()));
			setAttribute(docGrid, "w:type", ValueMapper.lookup(sep.getClm(), docGridTypes));

			// ccolM1 counts columns minus one, so a value of 0 gives w:num 1.
			setAttribute(cols,"w:num",String.valueOf(sep.getCcolM1()+1));
			setAttribute(cols, "w:space",String.valueOf(sep.getDxaColumns()));

			sectionType = ValueMapper.lookup(sep.getBkc(), sectionBreakTypes);

			setAttribute(pgNumType, "w:fmt", ValueMapper.lookup(sep.getNfcPgn(), pageNumberFormats));
			if(sprms.isFLnnMin()){
				// The starting line number is raised to at least 1, so an lnnMin of 0 is written
				// as 1.
				setAttribute(lnNumType, "w:start", String.valueOf(Math.max(1, sep.getLnnMin())));
			}
			if(sprms.isFLnc()){
				// The restart code is clamped into 0..2 before indexing lineRestartModes: 5
				// becomes 2 (continuous) and -1 becomes 0 (newPage).
				int clm = Math.min(Math.max(sep.getLnc(),0), 2);
				setAttribute(lnNumType, "w:restart", lineRestartModes[clm]);
			}

			// countBy is clamped to 0..100 and always set, so lnNumType is always emitted.
			int modulo = Math.min(Math.max(sep.getNLnnMod(),0), 100);
			setAttribute(lnNumType, "w:countBy", String.valueOf(modulo));

			// The start number is written only when fPgnRestart is true and the pgnStart sprm is
			// present; otherwise startPage stays empty and w:start is omitted.
			boolean hasIncrementValue = sep.getFPgnRestart();
			boolean hasRestartValue = sprms.isFPgnStart();
			String startPage = "";
			if(hasRestartValue){
				startPage = String.valueOf(sep.getPgnStart());
			}
			if(hasIncrementValue && !TextUtils.isEmpty(startPage)){
				setAttribute(pgNumType, "w:start", startPage);
			}

			columnWidths = sprms.getArrWidth();
			lastColumnIndex = sep.getCcolM1();
			columnSpaces = sprms.getArrSpace();
			// Unevenly spaced columns get explicit w:col children with equalWidth set to 0.
			if(!sep.getFEvenlySpaced()){
				cols.addAttribute(new XmlAttribute("w:equalWidth","0"));
				// With no widths at all, one column spans the printable width, for example 12240 -
				// 1440 - 1440 = 9360, and every gap is zeroed.
				if(columnWidths == null || columnWidths.length <= 0){
					columnWidths = new short[1];
					columnWidths[0] = (short)(pageWidth - leftMargin - rightMargin);
					if(columnSpaces != null){
						for(int i = 0; i < columnSpaces.length; i++){
							columnSpaces[i] = 0;
						}
					} else {
						columnSpaces = new short[1];
					}
				} else if(columnWidths[lastColumnIndex] == 0){
					// the last column takes the width left over by the other columns and spaces
					int lastColumnWidth = pageWidth - leftMargin - rightMargin;
					for(int i = 0; i <= lastColumnIndex; i++){
						lastColumnWidth -= columnSpaces[i] + columnWidths[i];
					}
					columnWidths[lastColumnIndex] = (short) (lastColumnWidth);
				}

				// One w:col is emitted per column (ccolM1 + 1). Indices past the end of either
				// array fall back to 0, so a single derived width with three columns yields two
				// zero-width columns.
				for(int i = 0; i <= lastColumnIndex; i++){
					XmlElement col = new XmlElement("w:col");
					short columnWidth = 0;
					if(i < columnWidths.length){
						columnWidth = columnWidths[i];
					}
					short columnSpace = 0;
					if(i < columnSpaces.length){
						columnSpace = columnSpaces[i];
					}
					XmlAttribute w = new XmlAttribute("w:w",String.valueOf(columnWidth));
					XmlAttribute space = new XmlAttribute("w:space",String.valueOf(columnSpace));
					col.addAttribute(w);
					col.addAttribute(space);
					cols.addChild(col);
				}

			}
			
			// Children are appended in the schema's order, and empty containers are skipped so no
			// bare elements reach the output.
			if(footnotePr.childCount() > 0){
				sectPr.addChild(footnotePr);
			}
			if(endnotePr.childCount() > 0){
				sectPr.addChild(endnotePr);
			}
			// Type is taken again from bkc, matching the value stored in sectionType.
			addValueElement(sectPr, "type", ValueMapper.lookup(sep.getBkc(), sectionBreakTypes), true);
			if(pgSz.attributeCount() > 0){
				sectPr.addChild(pgSz);
			}
			if(pgMar.attributeCount() > 0){
				sectPr.addChild(pgMar);
			}
			if(paperSrc.attributeCount() > 0){
				sectPr.addChild(paperSrc);
			}
			if(pgBorders.childCount() > 0){
				sectPr.addChild(pgBorders);
			}
			if(lnNumType.attributeCount() > 0){
				sectPr.addChild(lnNumType);
			}
			if(pgNumType.attributeCount() > 0){
				sectPr.addChild(pgNumType);
			}
			// Because w:num is always set, cols is always appended.
			if(cols.attributeCount() > 0 || cols.childCount() > 0){
				sectPr.addChild(cols);
			}
			// vAlign comes from vjc, and the title page, bidi and RTL gutter flags follow it, each
			// emitted only when true.
			addValueElement(sectPr, "vAlign", ValueMapper.lookup(sep.getVjc(), verticalAlignTypes), true);
			if(sep.getFTitlePage()){
				addOnOffElement(sectPr, true, "titlePg", true);
			}
			if(sprms.getFBiDi()){
				addOnOffElement(sectPr, true, "bidi", true);
			}
			if(sprms.getFRTLGutter()){
				addOnOffElement(sectPr, true, "rtlGutter", true);
			}

			if(docGrid.attributeCount() > 0){
				sectPr.addChild(docGrid);
			}
			// With the second constructor the writer is null, so the caller's sectPr only
			// accumulates children. Otherwise output happens only if sectPr has any content.
			if(writer != null){
				if(sectPr.childCount() > 0 || sectPr.attributeCount() > 0){
					writer.writeRaw(sectPr.toXml());
				}
			}
		}
	}

	/**
	 * Used when the caller owns the sectPr: children are added to that element and no raw XML is
	 * written.
	 */
	public SectionPropertiesWriter(XmlElement sectPr,
			DocumentContext context,int sectionIndex) {
		super(null);
		fromDocument = false;
		this.sectPr = sectPr;
		this.context = context;
		this.sectionIndex = sectionIndex;
	}

	/**
	 * Builds one reference element carrying the story type (default, first or even) and the
	 * relationship id. The element is appended after any existing children of the given sectPr.
	 */
	public void appendStoryReference(XmlElement sectPr, String headerOrFooter,
			String type,String relId) {
		XmlElement elm = new XmlElement("w",headerOrFooter);
		elm.putAttribute("w:type",type);
		elm.putAttribute("r:id",relId);
		sectPr.addChild(elm);
	}


	/**
	 * Reflects bkc only after writeSectionProperties has run on an HWPF document.
	 */
	public String getSectionType(){
		return sectionType;
	}

	private enum LineNumberRestart {
		lncPerPage,
		lncRestart,
		lncContinue;
		/**
		 * Returns the constant whose position matches, and lncContinue for any ordinal outside
		 * 0..2.
		 */
		public static LineNumberRestart fromOrdinal(int ordinal){
			for(LineNumberRestart ln : values()){
				if(ln.ordinal() == ordinal){
					return ln;
				}
			}
			return lncContinue;
		}
	}
	/**
	 * Writes at most one header and one footer, both referenced with type default; a null or empty
	 * list is skipped.
	 */
	private void writeHeadersAndFooters(ArrayList<BlockSpec> header, ArrayList<BlockSpec> footer) throws DocException{
		if(header != null && header.size() > 0){
			int relIndex = context.relationships.nextHeaderRelId();
			new HeaderStoryWriter(context, null).write(header);
			appendStoryReference(sectPr,"headerReference","default","rId"+relIndex);
		}
		if(footer != null && footer.size() > 0){
			int relIndex = context.relationships.nextFooterRelId();
			new FooterStoryWriter(context, null).write(footer);
			appendStoryReference(sectPr,"footerReference","default","rId"+relIndex);
		}
	}

	/**
	 * A null or empty story is skipped, so no relationship id is taken for it. Otherwise the next
	 * header or footer id is reserved, the story is written, and an rId reference with that number
	 * is added to sectPr.
	 */
	private void writeStoryReference(ArrayList<BlockSpec> story,String tag, String type, boolean isHeader) throws DocException {
		if(story != null && story.size() > 0){
			int relIndex;
			if(isHeader){
				relIndex = context.relationships.nextHeaderRelId();
				new HeaderStoryWriter(context, null).write(story);
			} else {
				relIndex = context.relationships.nextFooterRelId();
				new FooterStoryWriter(context, null).write(story);
			}
			appendStoryReference(sectPr,tag,type,"rId"+relIndex);
		}
	}

}
