/*
 * Builds the theme tree. Only a top-level element named theme (in any case) gets a
 * ThemeElementHandler, and other top-level elements are ignored. When the theme element closes,
 * its node becomes the result.
 */
package app.chart.parse;

import app.office.parse.theme.ThemeElementHandler;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

public class ThemeRootHandler extends DocumentHandler{

	public ThemeRootHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStartElement(String title, String name, String tag,
			Attributes attrs) {
		if(name.equalsIgnoreCase("theme")) {
			this.elementHandler = new ThemeElementHandler(this.context);
			this.elementHandler.beginNode(title, name, tag, attrs);
		}
	}
	
	@Override
	public void onEndElement(String uri, String localName, String qName) {
		TreeNode node = this.elementHandler.getNode();
		if(node != null){
			result = node;
		}
	}
}
