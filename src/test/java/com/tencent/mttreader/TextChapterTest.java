/*
 * Each test writes bytes to a temporary file, lets ReaderBridge detect its charset, and has a
 * TextChapter read it through a ContentSource before checking the paragraphs it yields. open fixes
 * the order: detect the charset from the path, build the chapter, attach the source and starting
 * byte offset, then call getSegment(-1). Only after that do the tests read getSegmentCount or
 * numbered segments. units turns each paragraph's break array into the pieces a line could end
 * after, which the tests compare with expected lists.
 */
package com.tencent.mttreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A book file read as the reader reads it: its charset detected, then its text split into
 * paragraphs with their line-break opportunities, chunk by chunk.
 */
@RunWith(RobolectricTestRunner.class)
public class TextChapterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// The paragraph parser and its line breaker exist only once this has run.
		UrlDecoder.ensureCache();
	}

	/**
	 * skip becomes dataOffset, so reading starts that many bytes into the file; the UTF-16 test
	 * passes 2.
	 */
	private TextChapter open(byte[] data, int skip) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), data);
		String charset = ReaderBridge.detectEncoding(file.getPath());
		TextChapter chapter = new TextChapter(new ReaderPageContext(new ReaderBridge().controller), charset, 0);
		chapter.contentSource = new ContentSource(file);
		chapter.dataOffset = skip;
		chapter.getSegment(-1);
		return chapter;
	}

	private static String text(ReaderParagraph paragraph) {
		return paragraph.getTextRange(0, -1);
	}

	/** The paragraph cut after each place where a line may (1) or must (0) break. */
	private static List<String> units(ReaderParagraph paragraph) {
		List<String> units = new ArrayList<String>();
		String text = text(paragraph);
		byte[] breaks = paragraph.getBreaks();
		int start = 0;
		// Each entry of breaks belongs to the character at the same index, and a 0 or 1 closes a
		// unit that includes that character. Characters after the last 0 or 1 are never added, so
		// an expected list can end only where the final character carries a break.
		for (int i = 0; i < breaks.length; i++) {
			if (breaks[i] == 0 || breaks[i] == 1) {
				units.add(text.substring(start, i + 1));
				start = i + 1;
			}
		}
		return units;
	}

	@Test
	public void englishBookIsSplitIntoLinesAcrossChunksWithBreaksAfterSpacesAndHyphens() throws Exception {
		StringBuilder book = new StringBuilder("It was a cold day, and 3.14 clocks were well-known.\r\n\r\n");
		for (int i = 10; i < 70; i++) {
			book.append("Line ").append(i).append(" of the story goes on and on.\n");
		}
		TextChapter chapter = open(book.toString().getBytes("US-ASCII"), 0);

		// Pure ASCII bytes don't tell GBK from other charsets, and the detector reports gbk for
		// them.
		assertEquals("gbk", chapter.charsetName);
		// 61 is the first paragraph plus the 60 lines numbered 10 to 69; the blank line adds no
		// segment.
		assertEquals(61, chapter.getSegmentCount());
		ReaderParagraph first = chapter.getSegment(0);
		assertEquals(Arrays.asList("It ", "was ", "a ", "cold ", "day, ", "and ", "3.14 ", "clocks ", "were ",
				"well-", "known."), units(first));
		for (int i = 10; i < 70; i++) {
			ReaderParagraph line = chapter.getSegment(i - 9);
			assertEquals("Line " + i + " of the story goes on and on.", text(line));
			// offsets are bytes of the file; the blank line after the first paragraph is skipped
			assertEquals(55 + (i - 10) * 37, line.startOffset);
			assertEquals(line.startOffset + 36, line.endOffset);
		}
	}

	@Test
	public void chineseGbkBookBreaksBetweenIdeographsButNotBeforeClosingPunctuation() throws Exception {
		TextChapter chapter = open("第一章\n春天来了，小草探出头来。\n".getBytes("GBK"), 0);

		assertEquals("gbk", chapter.charsetName);
		assertEquals(2, chapter.getSegmentCount());
		// Every ideograph is a unit of its own, and the closing marks "，" and "。" stay joined to
		// the character before them.
		assertEquals(Arrays.asList("第", "一", "章"), units(chapter.getSegment(0)));
		assertEquals(Arrays.asList("春", "天", "来", "了，", "小", "草", "探", "出", "头", "来。"),
				units(chapter.getSegment(1)));
	}

	@Test
	public void mixedTextWithUrlSplitsAlikeInUtf8AndUtf16() throws Exception {
		StringBuilder book = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			book.append("请访问http://www.qq.com/book看书。\n");
		}
		List<String> expected = Arrays.asList("请", "访", "问", "http://", "www.qq.com/", "book", "看", "书。");

		TextChapter utf8 = open(book.toString().getBytes("UTF-8"), 0);
		assertEquals("utf-8", utf8.charsetName);
		assertEquals(40, utf8.getSegmentCount());
		assertEquals(expected, units(utf8.getSegment(39)));

		byte[] text = book.toString().getBytes("UTF-16LE");
		// getBytes("UTF-16LE") writes no byte-order mark, so FF FE is put in front by hand for
		// detection to find.
		byte[] withBom = new byte[text.length + 2];
		withBom[0] = (byte) 0xFF;
		withBom[1] = (byte) 0xFE;
		System.arraycopy(text, 0, withBom, 2, text.length);
		// reading starts after the byte-order mark
		TextChapter utf16 = open(withBom, 2);
		assertEquals("utf-16le", utf16.charsetName);
		assertEquals(40, utf16.getSegmentCount());
		for (int i = 0; i < 40; i++) {
			assertEquals(expected, units(utf16.getSegment(i)));
		}
	}

	@Test
	public void aLongUtf8LineWithoutBreaksIsCutBetweenCharacters() throws Exception {
		StringBuilder line = new StringBuilder("a");
		for (int i = 0; i < 1000; i++) {
			line.append("春天");
		}
		// The line is one "a" and 2000 ideographs. Joining every segment must give it back
		// exactly, so a cut neither drops nor repeats a character.
		TextChapter chapter = open((line + "\n").getBytes("UTF-8"), 0);

		assertEquals("utf-8", chapter.charsetName);
		String joined = "";
		for (int i = 0; i < chapter.getSegmentCount(); i++) {
			joined += text(chapter.getSegment(i));
		}
		assertEquals(line.toString(), joined);
	}

	@Test
	public void aFileThatFailsToReadEndsTheChapterInsteadOfReadingForever() throws Exception {
		// The charset is passed in directly; the empty file has nothing to detect.
		final TextChapter chapter = new TextChapter(new ReaderPageContext(new ReaderBridge().controller), "gbk", 0);
		chapter.contentSource = new ContentSource(folder.newFile()) {
			@Override
			public int readBytes(byte[] buf, int offset, int count) throws IOException {
				throw new IOException("device gone");
			}
		};

		// A daemon thread cannot keep the test JVM alive if reading loops. join waits at most 20
		// seconds, and a thread still alive then fails the test.
		Thread reader = new Thread(() -> chapter.getSegment(-1));
		reader.setDaemon(true);
		reader.start();
		reader.join(20000);
		assertFalse(reader.isAlive());
		// After the read error the chapter holds exactly one segment, and it is empty.
		assertEquals("", text(chapter.getSegment(-1)));
		assertEquals(1, chapter.getSegmentCount());
	}
}
