package app.office.model.diagram;

import app.office.model.shape.GroupShape;
import app.ooxml.names.TreeNode;

/**
 * Plain stand-in for the SmartArt layout engine, used when a diagram was saved without its drawing
 * part: the layout, style and colour definitions are not evaluated. Each text point of the data
 * model becomes a box, the boxes side by side across the graphic frame, in the order of the data.
 */
public class DiagramBuilder {
	private final DiagramPart data;

	/** layout is the diagram's layout definition, which is not evaluated. */
	public DiagramBuilder(DiagramPart data, TreeNode layout) {
		this.data = data;
	}

	/** frame is the slide's graphic frame; its xfrm gives the area (EMU) that the boxes share. */
	public GroupShape build(TreeNode frame, TreeNode style, TreeNode colors) {
		GroupShape group = new GroupShape();
		group.name = "grpSp";
		TreeNode points = data.getChild("ptLst");
		if (points == null || points.children == null) {
			return group;
		}
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (TreeNode pt : points.children) {
			String type = pt.getAttribute("type");
			String text = textOf(pt.getChild("t"));
			// Points without a type count as nodes; points whose text is empty get no box.
			if ((type == null || type.equals("node")) && text.length() > 0) {
				texts.add(text);
			}
		}
		TreeNode xfrm = frame == null ? null : frame.getChild("xfrm");
		long x = value(xfrm, "off", "x"), y = value(xfrm, "off", "y");
		long cx = value(xfrm, "ext", "cx"), cy = value(xfrm, "ext", "cy");
		for (int i = 0; i < texts.size(); i++) {
			TreeNode box = new TreeNode();
			box.name = "sp";
			// Multiplying before dividing keeps the offsets exact: cx 9000 and three texts start
			// the boxes at x, x+3000 and x+6000. The loop never runs with no texts, so there is no
			// division by zero.
			box.putAttribute("x", String.valueOf(x + cx * i / texts.size()));
			box.putAttribute("y", String.valueOf(y));
			// Integer division can leave up to (count - 1) EMU unused at the right edge.
			box.putAttribute("cx", String.valueOf(cx / texts.size()));
			box.putAttribute("cy", String.valueOf(cy));
			box.putAttribute("text", texts.get(i));
			group.addChild(box);
		}
		return group;
	}

	private static String textOf(TreeNode node) {
		StringBuilder sb = new StringBuilder();
		if (node != null) {
			// Only leaf t elements give text; the text of any other element is the text of its
			// children.
			if (node.name != null && node.name.equals("t") && node.content != null && node.children == null) {
				sb.append(node.content);
			}
			if (node.children != null) {
				for (TreeNode child : node.children) {
					sb.append(textOf(child));
				}
			}
		}
		return sb.toString();
	}

	private static long value(TreeNode xfrm, String child, String attr) {
		TreeNode node = xfrm == null ? null : xfrm.getChild(child);
		String v = node == null ? null : node.getAttribute(attr);
		try {
			// A missing or non-numeric attribute reads as 0, so without a frame every box has zero
			// size at the origin.
			return v == null ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
