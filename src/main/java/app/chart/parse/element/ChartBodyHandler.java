package app.chart.parse.element;

import app.chart.parse.ElementHandler;
import app.chart.series.ManualLayout;
import app.chart.series.NumCache;
import app.chart.series.StrCache;
import app.chart.series.StringPoint;
import app.office.parse.shape.ShapePropertiesHandler;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

import org.xml.sax.Attributes;

/**
 * Parses the chart body (c:chart) and, as the base of the chart element handlers, any chart
 * element: title, plot area with its chart groups and axes, legend, layouts, caches. A setting
 * (an element with a val attribute) is also kept as an attribute of its parent; series, axes,
 * chart groups, axis ids, points and single labels are kept in document order as children; the
 * rest is kept by name. Elements with a model of their own go to their handlers.
 */
public class ChartBodyHandler extends ElementHandler {
	/** The node of the enclosing element, set before this handler begins. */
	protected TreeNode parent;

	public ChartBodyHandler(ColorConverter context) {
		super(context);
	}

	/** The node for an element of that name. */
	protected TreeNode createNode(String name) {
		// A pt becomes a StringPoint only under a StrCache, which depends on parent being set
		// first. Points under a NumCache stay plain TreeNodes.
		if (name.equals("manualLayout")) {
			return new ManualLayout();
		} else if (name.equals("numCache")) {
			return new NumCache();
		} else if (name.equals("strCache")) {
			return new StrCache();
		} else if (name.equals("pt") && parent instanceof StrCache) {
			return new StringPoint();
		}
		return new TreeNode();
	}

	/** The handler for a child element of that name. */
	protected ElementHandler handlerFor(String name) {
		// Unlisted elements get a plain ChartBodyHandler, so the whole chart tree is kept whatever
		// its element names.
		switch (name) {
			case "spPr":
				return new ShapePropertiesHandler(context);
			case "txPr":
			case "rich":
				return new TxPrHandler(context);
			case "tx":
				return new SeriesTextHandler(context);
			case "title":
				return new TitleHandler(context);
			case "ser":
				return new SeriesHandler(context);
			case "dLbls":
				return new DataLabelsHandler(context);
			case "catAx":
				return new CatAxisHandler(context);
			case "valAx":
			case "dateAx":
			case "serAx":
				return new AxisHandler(context);
			case "numRef":
				return new NumRefHandler(context);
			case "strRef":
				return new StrRefHandler(context);
			case "marker":
				return new MarkerHandler(context);
			case "dPt":
				return new DataPointHandler(context);
			case "trendline":
				return new TrendlineHandler(context);
			case "majorGridlines":
				return new MajorGridlinesHandler(context);
			case "minorGridlines":
				return new MinorGridlinesHandler(context);
			default:
				return new ChartBodyHandler(context);
		}
	}

	/**
	 * These can occur several times under one parent, so they are added in order instead of keyed
	 * by name. The suffix tests match chart groups such as barChart and axes such as valAx.
	 */
	private static boolean isRepeated(String name) {
		return name.equals("pt") || name.equals("ser") || name.equals("dLbl") || name.equals("axId")
				|| name.equals("legendEntry") || name.endsWith("Chart") || name.endsWith("Ax");
	}

	@Override
	public void onBegin(String title, String name, String tag, Attributes attrs) {
		// Each element gets a fresh node from createNode. Subclasses choose the node type there.
		this.node = createNode(name);
	}

	@Override
	public void onStart(String title, String name, String tag, Attributes attrs) {
		String val = attrs.getValue("val");
		// The val setting goes onto this node as an attribute named after the child element. The
		// child is still parsed and kept as a node.
		if (val != null) {
			this.node.putAttribute(name, val);
		}
		this.child = handlerFor(name);
		// parent has to be set before beginNode, because createNode reads it to tell a string
		// point.
		if (this.child instanceof ChartBodyHandler) {
			((ChartBodyHandler) this.child).parent = this.node;
		}
		this.child.beginNode(title, name, tag, attrs);
	}

	@Override
	public void onEnd(String title, String name, String tag) {
		TreeNode result = this.child.getNode();
		// A child that built no node adds nothing.
		if (result == null) {
			return;
		}
		if (isRepeated(name)) {
			this.node.addChild(result);
		} else {
			this.node.putChild(name, result);
		}
	}

	@Override
	public void onText(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// SAX may deliver one text run in several chunks, so the chunks are joined.
		this.node.content = this.node.content == null ? text : this.node.content.concat(text);
	}
}
