/*
 * Builds an EPUB as a zip in a temporary folder, opens it with ReaderBridge.openBook using the
 * "epub" type, and checks the epubtmp folder under cacheRoot. AsyncTask work runs on the calling
 * thread here, so the checks can follow openBook directly; tearDown undoes that override.
 */
package com.tencent.mttreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opening an EPUB unpacks it into the cache folder; the opening that follows is not run here. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBridgeEpubTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// the unpacking runs at once, in execute()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ReaderBridge.cacheRoot = folder.getRoot().getPath();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/**
	 * Arguments come as name and content pairs, and a name ending in "/" with empty content makes
	 * a directory entry. The zip is closed before the path is returned, so its central directory
	 * is written.
	 */
	private String epub(String... namesAndTexts) throws Exception {
		File file = folder.newFile("book.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return file.getPath();
	}

	@Test
	public void entriesAreUnpackedIntoTheCacheFolder() throws Exception {
		new ReaderBridge().openBook(epub("mimetype", "application/epub+zip", "OEBPS/", "",
				"OEBPS/ch1.xhtml", "<p>第一章</p>"), "epub");

		// Entry paths are kept below epubtmp, so OEBPS/ch1.xhtml lands in epubtmp/OEBPS.
		File chapter = new File(folder.getRoot(), "epubtmp/OEBPS/ch1.xhtml");
		assertArrayEquals("<p>第一章</p>".getBytes("UTF-8"), Files.readAllBytes(chapter.toPath()));
		assertTrue(new File(folder.getRoot(), "epubtmp/mimetype").isFile());
	}

	@Test
	public void anEntryLeavingTheFolderRejectsTheWholeArchive() throws Exception {
		new ReaderBridge().openBook(epub("ok.txt", "fine", "../escaped.txt", "bad"), "epub");

		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
		// ok.txt comes first in the archive yet is missing too, so the bad entry stops the whole
		// unpack, not just its own extraction.
		assertFalse(new File(folder.getRoot(), "epubtmp/ok.txt").exists());
	}
}
