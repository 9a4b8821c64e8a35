package app.office.parse.theme;

import app.chart.parse.ElementHandler;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;
import app.ooxml.names.theme.ThemeDefinition;

import org.xml.sax.Attributes;

/**
 * Builds the theme tree: the a:theme element becomes a ThemeDefinition and every element below
 * it a TreeNode under its local name. Entries of the style lists (fillStyleLst, lnStyleLst,
 * effectStyleLst, bgFillStyleLst) are also kept in order, since shapes refer to them by index.
 */
public class ThemeElementHandler extends ElementHandler {
	private final boolean root;

	public ThemeElementHandler(ColorConverter context) {
		this(context, true);
	}

	private ThemeElementHandler(ColorConverter context, boolean root) {
		super(context);
		this.root = root;
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// Only the outermost handler makes a ThemeDefinition; nested handlers (root false) make
		// plain nodes.
		this.node = root ? new ThemeDefinition() : new TreeNode();
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		this.child = new ThemeElementHandler(this.context, false);
		this.child.beginNode(title, name, tag, attrs);
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		TreeNode result = this.child.getNode();
		this.node.putChild(name, result);
		// By name, a later entry with the same name replaces an earlier one; addChild also keeps
		// every entry of a list in order, so lookups by index see them all.
		if (this.node.name.endsWith("Lst")) {
			this.node.addChild(result);
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// SAX may deliver the text of one element in several chunks, so they are joined.
		this.node.content = this.node.content == null ? text : this.node.content.concat(text);
	}
}
