package com.tencent.mttreader.linebreak;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Break codes after each char: 0 must break (and the last char), 1 may break, 2 may not. */
@RunWith(RobolectricTestRunner.class)
public class LineBreakerTest {
	private static String breaks(String text) {
		// One code per char of the text.
		byte[] codes = new byte[text.length()];
		new LineBreaker().getBreaks(text.toCharArray(), text.length(), "", codes);
		StringBuilder out = new StringBuilder();
		// Codes are appended as digits, one per char, so each expectation reads against its
		// string.
		for (byte code : codes) {
			out.append(code);
		}
		return out.toString();
	}

	/**
	 * In "한국어 문장" the syllable before the space gets 2, so that break moves to after the space.
	 */
	@Test
	public void breakClassesAndPairRulesFollowUax14() throws Exception {
		// numbers keep their prefix, point and digits together; a space lets a line break after it
		assertEquals("222212222120", breaks("3.14 $100 (a"));
		// a line feed, or a CR LF pair, forces a break, and a CR does not part from its LF
		assertEquals("2200", breaks("a\r\nb"));
		// The LF itself carries 0 and the x before it 2, so the break falls after the LF.
		assertEquals("200", breaks("x\ny"));
		// several spaces: the break comes after the last one
		assertEquals("2210", breaks("a  b"));
		// a combining accent stays with its letter
		assertEquals("220", breaks("e\u0301e"));
		// Hangul syllables break like ideographs; quotation marks hold to their neighbours
		assertEquals("112110", breaks("한국어 문장"));
		assertEquals("2120", breaks("\u201C引号\u201D"));
	}

	@Test
	public void aCharacterOutsideTheBasicPlaneIsNotBrokenInside() throws Exception {
		// two ideographs of CJK extension B, each a surrogate pair: a break may come only between them
		assertEquals("3130", breaks("\uD840\uDC00\uD840\uDC01"));
	}
}
