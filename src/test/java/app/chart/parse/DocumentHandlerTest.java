/*
 * Runs DocumentHandler subclasses through XmlParser on in-memory XML and checks the TreeNode trees
 * they build. PartParser routes every start element to one ElementHandler, and on each end element
 * it takes that handler's current node as the result. parse feeds the bytes, calls finish and then
 * reads getResult, which is the order these handlers need. The tests cover node naming and depth,
 * text and whitespace handling, a tag search that keeps one element, theme parts, and malformed
 * input.
 */
package app.chart.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.office.pptx.context.PptxContext;
import app.office.xml.XmlException;
import app.office.xml.parse.XmlParser;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

@RunWith(RobolectricTestRunner.class)
public class DocumentHandlerTest {
	/**
	 * The slide holds a prefixed attribute, text made of an entity and CDATA, an element whose
	 * only text is one space, and a namespace declared on the wrapPolygon element itself.
	 */
	static final String SLIDE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<p:sld xmlns:a=\"urn:a\" xmlns:p=\"urn:p\" xmlns:r=\"urn:r\">\n"
			+ "  <p:cSld name=\"Title\">\n"
			+ "    <p:pic><p:blipFill><a:blip r:embed=\"rId2\"/></p:blipFill></p:pic>\n"
			+ "    <a:t>Fish &amp; <![CDATA[chips]]></a:t><a:sp><a:t> </a:t></a:sp>\n"
			+ "    <wp:wrapPolygon xmlns:wp=\"urn:wp\"><wp:lineTo x=\"1\"/><wp:lineTo x=\"2\"/></wp:wrapPolygon>\n"
			+ "  </p:cSld>\n"
			+ "</p:sld>";

	/** A part parser as the slide loader's are made: one handler takes the part's root element. */
	public static class PartParser extends DocumentHandler {
		private final ElementHandler handler;

		public PartParser(PptxContext context, ElementHandler handler) {
			super(context);
			this.handler = handler;
		}

		@Override
		public void onStartElement(String uri, String name, String tag, Attributes attrs) {
			// The handler is set on every start, not only the root's, so it must track nesting
			// itself from the calls it receives.
			elementHandler = handler;
			elementHandler.beginNode(uri, name, tag, attrs);
		}

		@Override
		public void onEndElement(String uri, String localName, String qName) {
			// The result is overwritten at every end tag, so after the root closes it holds
			// whatever node the handler reports then.
			result = elementHandler.getNode();
		}
	}

	/**
	 * finish is called after parse and before getResult, so a handler can complete its result when
	 * the document ends.
	 */
	public static TreeNode parse(DocumentHandler handler, String xml) throws Exception {
		XmlParser parser = new XmlParser(false, StandardCharsets.UTF_8);
		parser.setHandler(handler);
		parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		parser.finish(handler);
		return handler.getResult();
	}

	@Test
	public void slidePartBecomesTreeOfNamedNodes() throws Exception {
		PptxContext context = new PptxContext();
		TreeNode root = parse(new PartParser(context, new TagSearchHandler(context)), SLIDE);

		// name holds the local name, value the qualified name and label the prefix.
		assertEquals("sld", root.name);
		assertEquals("p:sld", root.value);
		assertEquals("p", root.label);
		// Priority follows depth: the root is 0 and its child cSld is 1.
		assertEquals(0, root.getPriority());
		TreeNode cSld = root.getChild("cSld");
		assertEquals("Title", cSld.getAttribute("name"));
		assertEquals(1, cSld.getPriority());
		TreeNode blip = cSld.getChild("pic").getChild("blipFill").getChild("blip");
		// Attributes are keyed by local name, properties by qualified name.
		assertEquals("rId2", blip.getAttribute("embed"));
		assertEquals("rId2", blip.getProperty("r:embed"));
		// Entities and CDATA are part of the text.
		assertEquals("Fish & chips", cSld.getChild("t").getContent());
		// Whitespace between elements is not content, but a space that is all of an element's text is.
		assertNull(cSld.getContent());
		assertEquals(" ", cSld.getChild("sp").getChild("t").getContent());
		// Repeated wrapPolygon points are kept in order.
		TreeNode polygon = cSld.getChild("wrapPolygon");
		// Both lineTo siblings have the same name, yet both are kept as separate children.
		assertEquals(2, polygon.children.size());
		assertEquals("2", polygon.getChildAt(1).getAttribute("x"));
	}

	@Test
	public void searchHandlerKeepsOnlyTheTargetElement() throws Exception {
		PptxContext context = new PptxContext();
		TagSearchHandler target = new TagSearchHandler(context);
		// The outer search handler passes only the blip element to target, so the parse result is
		// target's own node object.
		TreeNode found = parse(new PartParser(context, new TagSearchHandler(context, "blip", target)), SLIDE);

		assertSame(target.getNode(), found);
		assertEquals("blip", found.name);
		assertEquals("rId2", found.getAttribute("embed"));
	}

	@Test
	public void themePartBecomesThemeDefinition() throws Exception {
		String theme = "<a:theme xmlns:a=\"urn:a\" name=\"Office\"><a:themeElements>"
				+ "<a:clrScheme name=\"Office\"><a:dk1><a:sysClr val=\"windowText\" lastClr=\"000000\"/></a:dk1>"
				+ "<a:accent1><a:srgbClr val=\"4F81BD\"/></a:accent1></a:clrScheme>"
				+ "<a:fmtScheme><a:fillStyleLst><a:solidFill/><a:gradFill/><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>"
				+ "</a:fillStyleLst></a:fmtScheme></a:themeElements></a:theme>";
		TreeNode result = parse(new ThemeRootHandler(new PptxContext()), theme);

		ThemeDefinition definition = (ThemeDefinition) result;
		assertEquals("Office", definition.getAttribute("name"));
		assertEquals("4F81BD", definition.getColorElement("accent1").getChild("srgbClr").getAttribute("val"));
		// accent6 is not in the colour scheme, so the lookup returns null rather than failing.
		assertNull(definition.getColorElement("accent6"));
		// Style lists keep every entry in order, for reference by index.
		TreeNode fills = definition.getChild("themeElements").getChild("fmtScheme").getChild("fillStyleLst");
		assertEquals(3, fills.children.size());
		assertEquals("gradFill", fills.getChildAt(1).name);
		assertTrue(fills.getChildAt(2).getChild("schemeClr") != null);
	}

	@Test
	public void themeWithoutThemeElementGivesNoResult() throws Exception {
		// The part parses, but its root is not a theme, so no ThemeDefinition is produced.
		assertNull(parse(new ThemeRootHandler(new PptxContext()), "<a:other xmlns:a=\"urn:a\"/>"));
	}

	@Test(expected = XmlException.class)
	public void brokenPartIsReportedAsXmlException() throws Exception {
		// themeElements is never closed, so the parser reports the XML error instead of returning
		// a partial tree.
		parse(new ThemeRootHandler(new PptxContext()), "<a:theme><a:themeElements></a:theme>");
	}
}
