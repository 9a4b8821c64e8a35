package app.office.parse.chart;

import app.chart.parse.DocumentHandler;
import app.chart.parse.element.ChartHandler;
import app.ooxml.names.ColorConverter;

import org.xml.sax.Attributes;

/**
 * Reads a chart part (chartN.xml): its root c:chartSpace goes to ChartHandler, and the result is
 * the part's ChartModel.
 */
public class ChartPartHandler extends DocumentHandler {
	public ChartPartHandler(ColorConverter context) {
		super(context);
	}

	@Override
	public void onStartElement(String uri, String name, String tag, Attributes attrs) {
		// The local name is matched without regard to case; elements before chartSpace are
		// ignored.
		if (name.equalsIgnoreCase("chartSpace")) {
			elementHandler = new ChartHandler(context);
			elementHandler.beginNode(uri, name, tag, attrs);
		}
	}

	@Override
	public void onEndElement(String uri, String localName, String qName) {
		// Relies on chartSpace having started a handler. Each end element overwrites result, so
		// the last one decides it.
		result = elementHandler.getNode();
	}
}
