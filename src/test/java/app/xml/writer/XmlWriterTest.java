/*
 * Checks XML writing two ways. A parsed chart tree is written back element by element through
 * XmlWriter's start and end calls, then read again. A part file is built from low-level tag,
 * attribute and raw-text calls, plus objects that write themselves. The expected strings fix the
 * escaping rules: text escapes <, > and & but leaves double quotes, and attributes also escape
 * quotes. An element with no content is written as a start and end tag pair unless it is closed
 * with closeEmpty.
 */
package app.xml.writer;

import static org.junit.Assert.assertEquals;

import app.chart.parse.DocumentHandlerTest;
import app.drawing.shape.BorderInfo;
import app.office.convert.docx.xml.XmlAttribute;
import app.office.convert.docx.xml.XmlElement;
import app.chart.parse.TagSearchHandler;
import app.office.pptx.context.PptxContext;
import app.office.xml.IndexedAttributes;
import app.text.style.IndentSettings;
import app.ooxml.names.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlWriterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a node, its text, then its named children depth first; only namedChildren are
	 * visited.
	 */
	private static void write(XmlWriter writer, TreeNode node) throws Exception {
		writer.startElement(null, node.name, node.value, new IndexedAttributes(node.properties, node.label));
		writer.writeText(node.getContent());
		if (node.namedChildren != null) {
			for (TreeNode child : node.namedChildren.values()) write(writer, child);
		}
		writer.endElement(null, node.name, node.value);
	}

	@Test
	public void parsedNodeIsWrittenBackAsXml() throws Exception {
		String xml = "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:lang val=\"en-US\"/>"
				+ "<c:title><a:t>Sales &lt;2024&gt; &amp; \"costs\"</a:t></c:title>"
				+ "<c:ext uri=\"a&lt;b&quot;\"></c:ext></c:chartSpace>";
		PptxContext context = new PptxContext();
		TreeNode root = DocumentHandlerTest.parse(new DocumentHandlerTest.PartParser(context, new TagSearchHandler(context)), xml);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlWriter writer = new XmlWriter(out);
		write(writer, root);
		// The declaration with standalone yes that leads the expected text comes from the writer,
		// not from the tree.
		writer.closeDocument();

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<c:chartSpace xmlns:c=\"urn:c\" xmlns:a=\"urn:a\"><c:lang val=\"en-US\"></c:lang>"
				+ "<c:title><a:t>Sales &lt;2024&gt; &amp; \"costs\"</a:t></c:title>"
				+ "<c:ext uri=\"a&lt;b&quot;\"></c:ext></c:chartSpace>", out.toString("UTF-8"));
		// What was written reads back into the same tree.
		TreeNode again = DocumentHandlerTest.parse(new DocumentHandlerTest.PartParser(context, new TagSearchHandler(context)),
				new String(out.toByteArray(), StandardCharsets.UTF_8));
		assertEquals("Sales <2024> & \"costs\"", again.getChild("title").getChild("t").getContent());
		assertEquals("a<b\"", again.getChild("ext").getAttribute("uri"));
	}

	@Test
	public void partWriterCallsWriteThePartFile() throws Exception {
		File file = new File(folder.getRoot(), "word/styles.xml");
		XmlWriter writer = new XmlWriter(file.getPath());
		// The declaration here is written by hand through startTag, so it has no standalone
		// attribute.
		writer.open(true);
		writer.startTag("?xml version=\"1.0\" encoding=\"UTF-8\"?");
		writer.beginElement("w:styles", true);
		writer.attribute("xmlns:w", "urn:w");
		writer.closeStartTag("", true, false);
		writer.beginElement("w:name", true);
		writer.attribute("w:val", "A&B");
		writer.closeEmpty("", true);
		// Document nodes write themselves as elements with attributes.
		IndentSettings indent = new IndentSettings();
		// hangingChars 1.5 is written as 150, while leftChars 2 is written as 2.
		indent.hangingChars = 1.5f;
		indent.leftChars = 2;
		indent.writeXml(writer, "w");
		writer.startTag("w:pBdr");
		BorderInfo border = new BorderInfo();
		border.value = "single";
		border.size = "4";
		// The border is written under the bare tag name given, with val and sz attributes.
		border.write(writer, "top");
		writer.endTag("w:pBdr");
		// An element built in memory is written as text; insertChild with first puts it in front.
		XmlElement trPr = new XmlElement("w:trPr");
		XmlElement after = new XmlElement("w:wAfter");
		after.addAttribute(new XmlAttribute("w:w", "20"));
		trPr.addChild(after);
		XmlElement before = new XmlElement("w", "wBefore");
		before.putAttribute("w:w", "10");
		// A second putAttribute with the same name replaces the value, so 15 is written.
		before.putAttribute("w:w", "15");
		trPr.insertChild(before, true);
		writer.writeRaw(trPr.toXml());
		writer.writeElement("w:p", "");
		writer.endTag("w:styles");
		writer.close();

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:styles xmlns:w=\"urn:w\"><w:name w:val=\"A&amp;B\"/>"
				+ "<w:ind w:hangingChars=\"150\" w:leftChars=\"2\"/><w:pBdr><top val=\"single\" sz=\"4\"/></w:pBdr>"
				+ "<w:trPr><w:wBefore w:w=\"15\"/><w:wAfter w:w=\"20\"/></w:trPr><w:p></w:p></w:styles>",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
