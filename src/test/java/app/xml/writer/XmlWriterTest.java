package app.xml.writer;

import static org.junit.Assert.assertEquals;

import app.chart.parse.DocumentHandlerTest;
import app.chart.parse.TagSearchHandler;
import app.office.pptx.context.PptxContext;
import app.office.xml.IndexedAttributes;
import app.ooxml.names.TreeNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlWriterTest {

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
}
