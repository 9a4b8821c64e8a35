package app.office.xls.xml;

import org.xml.sax.helpers.AttributesImpl;

/**
 * SAX attributes that the BIFF style records fill by plain name before an element is started.
 */
public class XmlAttributes extends AttributesImpl {
	public void add(String name, String value) {
		// The namespace URI is empty, the local and qualified names are the same, and the type is
		// always CDATA.
		addAttribute("", name, name, "CDATA", value);
	}
}
