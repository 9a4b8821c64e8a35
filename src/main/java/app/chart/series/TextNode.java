package app.chart.series;

import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.TextBody;

/**
 * The text of a series name, title or label (c:tx): a string reference (strRef with a StrCache),
 * rich text (rich, whose text body is its first child) or a literal value (v).
 */
public class TextNode extends TreeNode {
	/** The first cached string of the reference. */
	public String getTextOne() {
		TreeNode strRef = getChild("strRef");
		TreeNode cache = strRef != null ? strRef.getChild("strCache") : null;
		// The instanceof check also covers a missing strRef or cache. An empty cache gives null.
		if (cache instanceof StrCache && cache.children != null && !cache.children.isEmpty()) {
			// Only the first point is read, and it must be a StringPoint.
			return ((StringPoint) cache.getChildAt(0)).getText();
		}
		return null;
	}

	/** The rich text: the runs of each paragraph, paragraphs joined by a line break. */
	public String getTextTwo() {
		TextBody body = getBody();
		return body != null ? body.getText() : null;
	}

	/** The literal value. */
	public String getTextFallback() {
		TreeNode v = getChild("v");
		return v != null ? v.getContent() : null;
	}

	/** The first run of the rich text, whose rPr holds its own character properties. */
	public TreeNode getTextProps() {
		TextBody body = getBody();
		TreeNode p = body != null ? body.findChild("p") : null;
		return p != null ? p.findChild("r") : null;
	}

	/** The default character properties of the first paragraph of the rich text (pPr/defRPr). */
	public TreeNode getRunProps() {
		TextBody body = getBody();
		TreeNode p = body != null ? body.findChild("p") : null;
		TreeNode pPr = p != null ? p.getChild("pPr") : null;
		return pPr != null ? pPr.getChild("defRPr") : null;
	}

	private TextBody getBody() {
		TreeNode rich = getChild("rich");
		// The text body must be the first child of rich. Anything else there means no rich text
		// for all three rich-text getters.
		if (rich != null && rich.getChildAt(0) instanceof TextBody) {
			return (TextBody) rich.getChildAt(0);
		}
		return null;
	}
}
