package app.ooxml.names.drawing;

import app.ooxml.names.TreeNode;
import app.ooxml.names.text.CharacterProperties;

/**
 * A DrawingML text body (the content of c:txPr or c:rich): bodyPr and lstStyle by name, the
 * paragraphs (a:p) as the children in order; each paragraph holds pPr by name and its runs (a:r,
 * a:fld, a:br) as children.
 */
public class TextBody extends TreeNode {
	/**
	 * The character properties that apply to the text: the first paragraph's defaults
	 * (pPr/defRPr), else its first run's rPr, else its endParaRPr.
	 */
	public CharacterProperties getRunProperties() {
		// Only the first paragraph is consulted; later ones never change the result.
		TreeNode p = findChild("p");
		if (p == null) {
			return null;
		}
		TreeNode pPr = p.getChild("pPr");
		// The instanceof checks pass over nodes not built as CharacterProperties and move on to
		// the next choice.
		if (pPr != null && pPr.getChild("defRPr") instanceof CharacterProperties) {
			return (CharacterProperties) pPr.getChild("defRPr");
		}
		TreeNode r = p.findChild("r");
		if (r != null && r.getChild("rPr") instanceof CharacterProperties) {
			return (CharacterProperties) r.getChild("rPr");
		}
		TreeNode end = p.getChild("endParaRPr");
		return end instanceof CharacterProperties ? (CharacterProperties) end : null;
	}

	/**
	 * The text size (sz, hundredths of a point) of a text element (c:txPr, c:rich) whose first child
	 * is its TextBody; null when it gives none.
	 */
	public static String sizeOf(TreeNode text) {
		// Only the first child is taken as the body; anything that is not a TextBody gives null.
		TreeNode body = text != null ? text.getChildAt(0) : null;
		CharacterProperties props = body instanceof TextBody ? ((TextBody) body).getRunProperties() : null;
		return props != null ? props.getAttribute("sz") : null;
	}

	/** The text of the runs, paragraphs joined by a line break. */
	public String getText() {
		StringBuilder text = new StringBuilder();
		if (children == null) {
			return "";
		}
		for (TreeNode p : children) {
			// bodyPr, lstStyle and paragraphs without children are skipped and add no line break.
			if (!"p".equals(p.name) || p.children == null) {
				continue;
			}
			if (text.length() > 0) {
				text.append('\n');
			}
			for (TreeNode run : p.children) {
				// Runs without a t child or its content add nothing. Two paragraphs A and B give
				// A, a line break, then B.
				if ("br".equals(run.name)) {
					text.append('\n');
				} else if (run.getChild("t") != null && run.getChild("t").getContent() != null) {
					text.append(run.getChild("t").getContent());
				}
			}
		}
		return text.toString();
	}

}
