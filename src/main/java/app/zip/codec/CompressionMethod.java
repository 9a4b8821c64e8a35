package app.zip.codec;

/** Compression methods of a zip entry. */
public enum CompressionMethod {
	/**
	 * Code relying on ordinal() depends on this order; add new methods at the end.
	 */
	STORED, DEFLATED, AES_ENCRYPTED
}
