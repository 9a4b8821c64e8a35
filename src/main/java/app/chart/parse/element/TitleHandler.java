package app.chart.parse.element;

import app.ooxml.names.ColorConverter;

/**
 * A chart or axis title (c:title): its text (tx), layout, overlay and look (spPr, txPr).
 */
public class TitleHandler extends ChartBodyHandler {
	/**
	 * With no overrides, a title is parsed just as ChartBodyHandler parses any element.
	 */
	public TitleHandler(ColorConverter context) {
		super(context);
	}
}
