package app.docx.parts;

import org.apache.poi.hwpf.model.shape.Shape;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

import app.document.reader.docx.DocumentContext;
import app.xml.writer.XmlWriter;

/**
 * Writes a shape's text box as v:textbox with its insets and layout flow, and its text story's
 * paragraphs in w:txbxContent.
 */
public class TextBoxWriter extends ElementWriter {
	private static final double EMU_PER_POINT = 12700d;

	private final DocumentContext context;
	private int left = -1, top = -1, right = -1, bottom = -1;
	private String layoutFlow = "";

	/** The shape finds its own text story by its shape id, so the story index adds nothing. */
	public TextBoxWriter(DocumentContext context, int index, XmlWriter writer, Object owner) {
		this(context, writer, owner);
	}

	public TextBoxWriter(DocumentContext context, XmlWriter writer, Object owner) {
		super(writer);
		this.context = context;
	}

	/** The insets in EMUs, -1 for the default of each side. */
	public void setInsets(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setLayoutFlow(String layoutFlow) {
		this.layoutFlow = layoutFlow == null ? "" : layoutFlow;
	}

	public void write(Shape shape) {
		writer.startElement("v:textbox", true);
		if (!layoutFlow.isEmpty()) writer.writeAttribute("style", layoutFlow);
		if (left != -1 || top != -1 || right != -1 || bottom != -1) {
			writer.writeAttribute("inset", inset(left, Shape.DEFAULT_TEXT_LEFT_RIGHT_POINT) + ","
					+ inset(top, Shape.DEFAULT_TEXT_TOP_BOTTOM_POINT) + "," + inset(right, Shape.DEFAULT_TEXT_LEFT_RIGHT_POINT)
					+ "," + inset(bottom, Shape.DEFAULT_TEXT_TOP_BOTTOM_POINT));
		}
		writer.writeRaw("<w:txbxContent>");
		Range range = shape.getTextBoxRange(context.storyType);
		int count = range == null ? 0 : range.numParagraphs();
		for (int i = 0; i < count; i++) {
			Paragraph p = range.getParagraph(i);
			String text = p.text().replaceAll("[\\r\\u0007\\u0001\\u0008]", "");
			writer.writeRaw("<w:p>");
			if (!text.isEmpty()) {
				writer.writeRaw("<w:r><w:t xml:space=\"preserve\">");
				writer.writeText(text);
				writer.writeRaw("</w:t></w:r>");
			}
			writer.writeRaw("</w:p>");
		}
		if (count == 0) writer.writeRaw("<w:p/>");
		writer.writeRaw("</w:txbxContent>");
		writer.endElement("v:textbox");
	}

	private static String inset(int emu, double defaultPoints) {
		return (emu == -1 ? defaultPoints : emu / EMU_PER_POINT) + "pt";
	}
}
