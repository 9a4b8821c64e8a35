package app.docx.parts;

import app.document.reader.docx.DocumentContext;
import app.xml.writer.XmlWriter;

/**
 * Writes the VML v:shapetype of a drawing shape type (id _x0000_tN, o:spt N) once per document:
 * with its path for rectangles, text boxes and lines, with the type number alone for the others.
 */
public class ShapeTypeWriter extends ElementWriter {
	private final DocumentContext context;

	/** The flag is taken for the caller's sake; every shape type is written the same way. */
	public ShapeTypeWriter(DocumentContext context, XmlWriter writer, boolean flag) {
		super(writer);
		this.context = context;
	}

	public void writeShapeType(int type) {
		// Type 0 is never written, and a type already in the document's set is skipped, so each
		// v:shapetype id appears once per document.
		if (type == 0 || !context.shapeTypes.add(type)) return;
		writer.startElement("v:shapetype", true);
		writer.writeAttribute("id", "_x0000_t" + type);
		writer.writeAttribute("coordsize", "21600,21600");
		writer.writeAttribute("o:spt", String.valueOf(type));
		if (type == 1 || type == 202) {
			// Types 1 and 202 share this path, in coordsize units (0 to 21600 each way); only 202
			// also gets the v:path below.
			writer.writeAttribute("path", "m,l,21600r21600,l21600,xe");
		} else if (type == 20) {
			// A single stroke across the coordsize square, written unfilled.
			writer.writeAttribute("path", "m,l21600,21600e");
			writer.writeAttribute("filled", "f");
		}
		writer.writeAttribute("o:preferrelative", "f");
		writer.writeRaw("<v:stroke joinstyle=\"miter\"/>");
		if (type == 202) writer.writeRaw("<v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/>");
		writer.endElement("v:shapetype");
	}
}
