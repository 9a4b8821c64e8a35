package app.ooxml.names;

/**
 * Namespace URIs by type number, as OoxmlConstants numbers them (0 = WordprocessingML ...).
 */
public class Namespaces {
	public static String getUri(int nsType) {
		// Passes nsType unchanged to OoxmlConstants.getNamespaceUri.
		return OoxmlConstants.getNamespaceUri(nsType);
	}
}
