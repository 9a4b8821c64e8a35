package app.office.pptx.context;

import app.chart.parse.ElementHandler;
import app.chart.parse.TagSearchHandler;
import app.chart.series.ChartModel;
import app.office.context.DocumentContext;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.xml.writer.StyleSheet2;
import app.xml.writer.XmlWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The parse context of a presentation: the ColorConverter that PptxSlideLoader hands to every
 * handler. It keeps the parsed parts by path (a chart part's root is its style), the colour map
 * (p:clrMap) that scheme colours are read through, and the part being parsed; it is also the
 * listener of the parse.
 */
public class PptxContext extends ColorConverter implements DocumentContext {
	private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
	private TreeNode colorNode;
	private XmlWriter colorSource;
	private String pathName;
	private String currentTag;
	private Attributes currentAttributes;

	@Override
	public void resetState() {
		nodes.clear();
		colorNode = null;
		finishState();
	}

	@Override
	public void finishState() {
		pathName = null;
		colorSource = null;
		currentTag = null;
		currentAttributes = null;
	}

	@Override
	public void validate() {
	}

	@Override
	public void setColorNode(TreeNode node) {
		colorNode = node;
	}

	/** The colour map that scheme colour names go through (the map argument of resolveColorNode). */
	public TreeNode getColorNode() {
		return colorNode;
	}

	@Override
	public void setColorSource(XmlWriter colorSource) {
		this.colorSource = colorSource;
	}

	@Override
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	@Override
	public void putNode(String path, TreeNode node) {
		nodes.put(path, node);
	}

	@Override
	public TreeNode getNode(String path) {
		return nodes.get(path);
	}

	@Override
	public ChartModel getStyle(String name) {
		TreeNode node = nodes.get(name);
		return node instanceof ChartModel ? (ChartModel) node : null;
	}

	@Override
	public ElementHandler getRootNode() {
		return new TagSearchHandler(this);
	}

	@Override
	public List<String> getPartNames() {
		return new ArrayList<>(nodes.keySet());
	}

	@Override
	public StyleSheet2 getThemeSource() {
		return null;
	}

	@Override
	public ElementHandler getMainNode() {
		return new TagSearchHandler(this);
	}

	@Override
	public ElementHandler getDefaultNode() {
		return new TagSearchHandler(this);
	}

	@Override
	public DocumentContext getTextStyle() {
		return this;
	}

	/** Reads an attribute of the element being parsed, by qualified name or, failing that, local name. */
	@Override
	public String getAttributeValue(String name, boolean defaultspace) {
		if (currentAttributes == null) return null;
		String value = currentAttributes.getValue(name);
		return value != null || !defaultspace ? value : currentAttributes.getValue("", name);
	}

	@Override
	public TreeNode createNode(String parent, String uri, String name, String qName) {
		TreeNode node = new TreeNode();
		node.name = name;
		node.value = qName;
		node.title = uri;
		TreeNode owner = parent == null ? null : nodes.get(parent);
		if (owner != null) owner.putChild(name, node);
		return node;
	}

	@Override
	public void enterTag(String tag) {
		currentTag = tag;
	}

	@Override
	public void readAttributes(String tag, Attributes attrs) {
		if (tag != null && tag.equals(currentTag)) currentAttributes = attrs;
	}
}
