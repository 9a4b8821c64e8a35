/*
 * Computes per-character line-break codes for a slice of a char array, using the instance's
 * language and a LineBreaker engine shared by all instances.
 */
package com.tencent.mttreader;

import com.tencent.mttreader.linebreak.LineBreaker;

public final class ReaderLineBreaker {
	public static final char CHAR_NUL = 0;
	public static final char CHAR_SOH = 1;
	public static final char CHAR_STX = 2;
	public static final char CHAR_ETX = 3;
	
	/**
	 * One static engine serves every instance; only the language differs per instance.
	 */
	private static LineBreaker engine = new LineBreaker();

	private final String language;

	private static synchronized native void init();

	private static synchronized native void setLineBreaksForString(
			String text, String language, byte[] breaks);

	private static synchronized native void setLineBreaksForCharArray(
			char[] chars, int offset, int length,
			String language, byte[] breaks);

	public ReaderLineBreaker(String language) {
		this.language = language;
	}

	/**
	 * Fills breaks with per-char codes; if the engine throws, every slot from off to off + len is set to
	 * CHAR_SOH as a fallback.
	 */
	public void breakLines(char[] chs, int off, int len, byte[] breaks) {
		try {
			// The engine works on an array from index 0, so the slice is copied out and its
			// results copied back; with off 10 and len 4, chs[10..13] are broken and
			// breaks[10..13] filled.
			char[] part = new char[len];
			System.arraycopy(chs, off, part, 0, len);
			byte[] partBreaks = new byte[len];
			engine.getBreaks(part, len, language, partBreaks);
			System.arraycopy(partBreaks, 0, breaks, off, len);
		} catch (Throwable e) {
			for (int i = off; i < off + len; i++)
				breaks[i] = CHAR_SOH;
		}
	}

}
