package app.office.xml;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The attributes of one element as SAX Attributes, keyed by qualified name in the map's order.
 * getType(String) gives the namespace prefix of the element (ElementHandler stores it as the node
 * label); the index is the element's position in document order, used as the node priority.
 */
public class IndexedAttributes implements Attributes {
	private final String[] qNames;
	private final String[] values;
	private final String prefix;
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index;

	public IndexedAttributes(Map<String, String> attrs, String prefix) {
		// A null map gives no attributes; a null prefix becomes an empty one.
		int n = attrs == null ? 0 : attrs.size();
		qNames = new String[n];
		values = new String[n];
		if (attrs != null) {
			int i = 0;
			for (Map.Entry<String, String> e : attrs.entrySet()) {
				qNames[i] = e.getKey();
				values[i++] = e.getValue();
			}
		}
		this.prefix = prefix == null ? "" : prefix;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int getLength() {
		return qNames.length;
	}

	@Override
	public String getURI(int i) {
		// Every in-range attribute has an empty URI; an index out of range gives null.
		return i >= 0 && i < qNames.length ? "" : null;
	}

	@Override
	public String getLocalName(int i) {
		if (i < 0 || i >= qNames.length) return null;
		String q = qNames[i];
		// Drops everything up to the first colon. A name with none is kept whole, since indexOf
		// gives -1.
		return q.substring(q.indexOf(':') + 1);
	}

	@Override
	public String getQName(int i) {
		return i >= 0 && i < qNames.length ? qNames[i] : null;
	}

	@Override
	public String getType(int i) {
		return i >= 0 && i < qNames.length ? "CDATA" : null;
	}

	@Override
	public String getValue(int i) {
		return i >= 0 && i < values.length ? values[i] : null;
	}

	/** Namespace URIs are not tracked, so the attribute is found by its local name alone. */
	@Override
	public int getIndex(String uri, String localName) {
		// The uri is ignored and the first local-name match wins: with r:id and id both present, a
		// lookup of id finds whichever comes first.
		for (int i = 0; i < qNames.length; i++) {
			if (getLocalName(i).equals(localName)) return i;
		}
		return -1;
	}

	@Override
	public int getIndex(String qName) {
		for (int i = 0; i < qNames.length; i++) {
			if (qNames[i].equals(qName)) return i;
		}
		return -1;
	}

	@Override
	public String getType(String uri, String localName) {
		return getIndex(uri, localName) < 0 ? null : "CDATA";
	}

	@Override
	public String getType(String qName) {
		// Returns the element's prefix for any qName, even one that is not present.
		return prefix;
	}

	@Override
	public String getValue(String uri, String localName) {
		// A miss gives index -1, which getValue(int) turns into null.
		return getValue(getIndex(uri, localName));
	}

	@Override
	public String getValue(String qName) {
		return getValue(getIndex(qName));
	}
}
