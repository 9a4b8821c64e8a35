package app.docx.parts;

import java.io.File;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.model.Ffn;
import org.apache.poi.hwpf.model.StyleSheet;
import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.model.shape.ShapeGroup;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.ParagraphProperties;
import org.apache.poi.hwpf.usermodel.SectionProperties;

import app.document.reader.docx.DocumentContext;
import app.document.reader.docx.mapping.ValueMapper;
import app.document.reader.model.word.drawing.shapes.ShapeGroupHolder;
import app.document.reader.model.word.drawing.shapes.ShapeHolder;
import app.document.util.DocException;
import app.office.convert.docx.xml.XmlElement;
import app.xml.writer.XmlWriter;
import word.convert.handler.BlockSpec;
import word.convert.handler.TextRun;

/**
 * Writes the blocks of a story (the body, a header, a footer, a table cell) into one writer:
 * paragraph blocks as w:p with their properties, text runs and drawing shapes (VML), table blocks
 * through TableWriter.
 */
public class TableContext {
	public ParagraphProperties paragraphProperties;
	public SectionProperties sectionProperties;
	public DocumentContext documentContext;
	private final XmlWriter writer;

	public TableContext(DocumentContext documentContext, XmlWriter writer) {
		this.documentContext = documentContext;
		this.writer = writer;
	}

	public XmlWriter getWriter() {
		return writer;
	}

	/** Writes a block: a table, or a paragraph (w:p). */
	public void writeBlock(BlockSpec block) throws DocException {
		writeBlock(block, null);
	}

	/** Writes a block; sectPr, when given, ends the paragraph's section (in its w:pPr). */
	public void writeBlock(BlockSpec block, XmlElement sectPr) throws DocException {
		if (block.isTable()) {
			// The table's rows and cells go into this context's writer.
			new TableWriter(block.getTable()).writeTable(this);
			// A table cannot carry w:sectPr, so an empty paragraph after it ends the section.
			if (sectPr != null) {
				writer.startElement("w:p");
				writer.writeRaw("<w:pPr>" + sectPr.toXml() + "</w:pPr>");
				writer.endElement("w:p");
			}
		} else {
			paragraph(block, sectPr);
		}
	}

	/**
	 * Converts a paragraph block into w:p: its style and paragraph properties, then one w:r per
	 * text run with the run's character properties. firstElement and count are not used here:
	 * the whole block is written.
	 */
	public void convertBlock(BlockSpec block, int firstElement, int count) throws DocException {
		paragraph(block, null);
	}

	private void paragraph(BlockSpec block, XmlElement sectPr) throws DocException {
		writer.startElement("w:p");
		Paragraph paragraph = block.paragraph;
		if (paragraph != null) {
			String styleId = null;
			StyleSheet styles = documentContext.document.getStyleSheet();
			// A style index past the sheet leaves the paragraph with no style id.
			if (styles != null && paragraph.getStyleIndex() < styles.numStyles()) {
				styleId = ValueMapper.styleId(styles.getStyleDescription(paragraph.getStyleIndex()),
						documentContext.userStyleNames);
			}
			// With no Paragraph, the w:p gets no w:pPr at all.
			new ParagraphWriter(writer, documentContext, null, null, 0, false, false, false)
					.write(paragraph.getProps(), documentContext.userStyleNames, sectPr, styleId);
		}
		// Elements other than text runs and shapes write nothing.
		for (Object element : block.elements) {
			if (element instanceof TextRun) {
				run((TextRun) element);
			} else if (element instanceof Shape) {
				shape((Shape) element);
			}
		}
		writer.endElement("w:p");
	}

	/** A drawing shape anchored in the paragraph, as VML in a run's w:pict; a group with its members. */
	private void shape(Shape shape) throws DocException {
		writer.startElement("w:r");
		writer.startElement("w:pict");
		// A group goes through its own holder so that its members are written with it.
		Object holder = shape instanceof ShapeGroup ? new ShapeGroupHolder((ShapeGroup) shape) : new ShapeHolder(shape);
		new VmlShapeWriter(documentContext, writer, this).writeObject(holder, 0);
		writer.endElement("w:pict");
		writer.endElement("w:r");
	}

	private void run(TextRun textRun) {
		String text = textRun.text;
		// A run with null text writes no w:r, not even its properties.
		if (text == null) return;
		writer.startElement("w:r");
		CharacterRun run = textRun.run;
		if (run != null) {
			new RunWriter(writer, documentContext.document, new RevisionSettings(run), paragraphProperties, false, false)
					.write(propertiesOf(documentContext.document, run), documentContext.userStyleNames);
		}
		StringBuilder piece = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The text gathered so far is flushed first so that the tab or break keeps its place
			// in the text.
			if (c == '\t' || c == 0x0B) {
				flushText(piece);
				writer.writeRaw(c == '\t' ? "<w:tab/>" : "<w:br/>");
			} else if (c >= 0x20) {
				// Other characters below 0x20 are dropped.
				piece.append(c);
			}
		}
		flushText(piece);
		writer.endElement("w:r");
	}

	/** The character properties of a run, as far as RunWriter writes them. */
	private static CharacterProperties propertiesOf(HWPFDocumentCore document, CharacterRun run) {
		CharacterProperties chp = new CharacterProperties();
		chp.setFBold(run.isBold());
		chp.setFItalic(run.isItalic());
		chp.setFCaps(run.isCapitalized());
		chp.setFSmallCaps(run.isSmallCaps());
		chp.setFStrike(run.isStrikeThrough());
		chp.setFDStrike(run.isDoubleStrikeThrough());
		chp.setFVanish(run.isVanished());
		// The casts keep only the low byte of each value.
		chp.setIco((byte) run.getColor());
		chp.setHps(run.getFontSize());
		chp.setKul((byte) run.getUnderlineCode());
		chp.setFHighlight(run.isHighlighted());
		chp.setIcoHighlight(run.getHighlightedColor());
		chp.setIss((byte) run.getSubSuperScriptIndex());
		// The run's one font name fills the ASCII, East Asian and other font slots alike.
		short font = fontIndex(document, run.getFontName());
		chp.setFtcAscii(font);
		chp.setFtcFE(font);
		chp.setFtcOther(font);
		return chp;
	}

	/** The index of a font in the document's font table (past the table when it is not there). */
	private static short fontIndex(HWPFDocumentCore document, String name) {
		Ffn[] fonts = document.getFontTable().getFontNames();
		short i = 0;
		while (i < fonts.length && !fonts[i].getMainFontName().equals(name)) i++;
		// fonts.length when no font has the name; a null name never matches.
		return i;
	}

	private void flushText(StringBuilder piece) {
		if (piece.length() == 0) return;
		writer.beginElement("w:t", true);
		writer.attribute("xml:space", "preserve");
		writer.closeStartTag("", true, false);
		writer.writeText(piece.toString());
		writer.endTag("w:t");
		// Cleared so the same builder collects the next piece.
		piece.setLength(0);
	}

	/** Writes a header or footer part (root w:hdr or w:ftr) of the blocks into the last reserved part file. */
	static void writeStory(DocumentContext context, String root, List<BlockSpec> blocks) throws DocException {
		// The part file must already be reserved in the relationships, since the last reserved
		// target is taken.
		XmlWriter writer = new XmlWriter(context.getOutputDir() + File.separator + context.relationships.lastTarget());
		writer.open(true);
		// Written as a tag named "?xml ...?", which gives the XML declaration.
		writer.startTag("?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?");
		writer.beginElement(root, true);
		writer.attribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		writer.attribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
		writer.closeStartTag("", true, false);
		// A fresh context for the story, with no paragraph or section properties from the body.
		TableContext story = new TableContext(context, writer);
		for (BlockSpec block : blocks) {
			story.writeBlock(block);
		}
		writer.endTag(root);
		writer.close();
	}
}
