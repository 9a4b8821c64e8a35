package com.tencent.mttreader.util;

import android.os.Bundle;

/**
 * Hands book information between the host's request and reply bundles (ReaderBridge actions 48
 * and 49): the values of the request are copied into the reply.
 */
public class BundleConverter {
	public void fillInfo(Bundle input, Bundle output) {
		output.putAll(input);
	}

	public void handle(Bundle input, Object result) {
		// A result that is not a Bundle is left untouched; a key already in the result takes the
		// input's value.
		if (result instanceof Bundle) {
			((Bundle) result).putAll(input);
		}
	}
}
