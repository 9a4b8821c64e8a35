package app.chart.parse.element;

import app.chart.series.DataLabelsNode;
import app.ooxml.names.ColorConverter;
import app.ooxml.names.TreeNode;

/**
 * The data labels of a series or chart group (c:dLbls): the settings are attributes, the labels of
 * single points (c:dLbl, settings as attributes, tx, txPr, layout and spPr by name) the children
 * in order.
 */
public class DataLabelsHandler extends ChartBodyHandler {
	public DataLabelsHandler(ColorConverter context) {
		super(context);
	}

	@Override
	protected TreeNode createNode(String name) {
		// Only the dLbls element itself becomes a DataLabelsNode. A dLbl and other children get
		// the nodes of the handlers handlerFor picks.
		return new DataLabelsNode();
	}
}
