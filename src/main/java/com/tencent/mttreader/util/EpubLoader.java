package com.tencent.mttreader.util;

import com.tencent.mttreader.ReaderBridge;

/**
 * Opens an EPUB named by the host (ReaderBridge action 36): the bridge unpacks it into its cache
 * folder and opens the unpacked book.
 */
public class EpubLoader {
	private final ReaderBridge bridge;

	/**
	 * The bridge is held for the loader's lifetime, so every load goes through the same one.
	 */
	public EpubLoader(ReaderBridge bridge) {
		this.bridge = bridge;
	}

	/** The chapter name is taken from the file name, as openBook does. */
	public void load(String path, String chapterName) {
		// Only the path and the type "epub" reach the bridge.
		bridge.openBook(path, "epub");
	}
}
