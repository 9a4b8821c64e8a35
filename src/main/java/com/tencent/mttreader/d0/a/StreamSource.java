package com.tencent.mttreader.d0.a;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The encoded bytes of a book image, handed out as a stream that ImageElement rewinds before each
 * decode.
 */
public class StreamSource {
	/**
	 * Every getStream call returns this one stream, so its read position is shared and a reader
	 * rewinds it first.
	 */
	private final ByteArrayInputStream stream;

	public StreamSource(byte[] data) {
		stream = new ByteArrayInputStream(data);
	}

	public InputStream getStream() {
		return stream;
	}
}
