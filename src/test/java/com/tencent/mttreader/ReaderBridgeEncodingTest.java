/*
 * Writes byte sequences into a fresh temporary file and checks the charset name that
 * ReaderBridge.detectEncoding returns for it. The cases cover byte-order marks, UTF-8 with and
 * without one, GBK, UTF-16 without a mark, ASCII at two lengths, and a path with no file behind
 * it.
 */
package com.tencent.mttreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderBridgeEncodingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String CHINESE = "第一章 春天\n春天来了，小草从地下探出头来。那是春天的眉毛吧？\n";

	/**
	 * Parts are appended in turn to an empty new file, so a byte-order mark can precede the
	 * encoded text.
	 */
	private String detect(byte[]... parts) throws Exception {
		File file = folder.newFile();
		for (byte[] part : parts) {
			Files.write(file.toPath(), part, StandardOpenOption.APPEND);
		}
		return ReaderBridge.detectEncoding(file.getPath());
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 8 bits, so 0xEF becomes the byte -17.
			out[i] = (byte) values[i];
		}
		return out;
	}

	@Test
	public void detectsTheCharsetOfABookFile() throws Exception {
		assertEquals("UTF-8", detect(CHINESE.getBytes("UTF-8")));
		assertEquals("UTF-8", detect(bytes(0xEF, 0xBB, 0xBF), CHINESE.getBytes("UTF-8")));
		// the detector's GB18030 is reported as gbk
		assertEquals("gbk", detect(CHINESE.getBytes("GBK")));
		assertEquals("UTF-16LE", detect(bytes(0xFF, 0xFE), CHINESE.getBytes("UTF-16LE")));
		assertEquals("UTF-16BE", detect(bytes(0xFE, 0xFF), CHINESE.getBytes("UTF-16BE")));
		// without a byte-order mark UTF-16 is not recognised, and the guess falls back to gbk
		assertEquals("gbk", detect(CHINESE.getBytes("UTF-16LE")));
	}

	@Test
	public void shortNonChineseGuessesFallBackToGbkAndAMissingFileGivesNull() throws Exception {
		assertEquals("gbk", detect("Plain English text, nothing more.\n".getBytes("US-ASCII")));
		StringBuilder longer = new StringBuilder();
		while (longer.length() < 5000) {
			longer.append("Plain English text, nothing more.\n");
		}
		// About 5000 chars of the repeated ASCII line are reported as US-ASCII, while the single
		// line alone was not.
		assertEquals("US-ASCII", detect(longer.toString().getBytes("US-ASCII")));
		assertNull(ReaderBridge.detectEncoding(new File(folder.getRoot(), "missing.txt").getPath()));
	}
}
