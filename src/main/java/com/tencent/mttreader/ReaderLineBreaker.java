package com.tencent.mttreader;

import com.tencent.mttreader.linebreak.LineBreaker;

public final class ReaderLineBreaker {
	public static final char CHAR_NUL = 0;
	public static final char CHAR_SOH = 1;
	public static final char CHAR_STX = 2;
	public static final char CHAR_ETX = 3;
	
	/**
	 * One engine is shared by all instances regardless of language.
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
	 * Fills breaks with per-char codes; if the engine throws, every slot from off to len is set to
	 * CHAR_SOH as a fallback. Note the fallback loop bound is len, not off + len.
	 */
	public void breakLines(char[] chs, int off, int len, byte[] breaks) {
		try {
			engine.getBreaks(chs, len, language, breaks);
		} catch (Throwable e) {
			for (int i = off; i < len; i++)
				breaks[i] = CHAR_SOH;
		}
	}

}
