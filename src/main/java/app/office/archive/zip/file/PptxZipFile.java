package app.office.archive.zip.file;

import app.office.archive.entry.PptxZipEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A .pptx package read through java.util.zip: open(path) names it, load() reads its directory
 * (8 once the entries are listed), getEntries() gives them in archive order.
 */
public class PptxZipFile {
	public static final int LOADED = 8;

	private final String path;
	private ZipFile zipFile;
	private final List<PptxZipEntry> entries = new ArrayList<>();

	private PptxZipFile(String path) {
		this.path = path;
	}

	public static PptxZipFile open(String path) {
		return new PptxZipFile(path);
	}

	public int load() throws IOException {
		zipFile = new ZipFile(path);
		entries.clear();
		Enumeration<? extends ZipEntry> all = zipFile.entries();
		while (all.hasMoreElements()) {
			entries.add(new PptxZipEntry(zipFile, all.nextElement()));
		}
		return LOADED;
	}

	public Iterable<PptxZipEntry> getEntries() {
		return entries;
	}

	/** The number of entries; kind 0 counts them all, any other kind only the files. */
	public int getCount(int kind) {
		if (kind == 0) {
			return entries.size();
		}
		int count = 0;
		for (PptxZipEntry entry : entries) {
			if (!entry.isDirectory()) count++;
		}
		return count;
	}

	/** The position of the named entry in the archive, or -1. */
	public int getEntryIndex(String name) throws IOException {
		if (zipFile == null) {
			throw new IOException("package not loaded: " + path);
		}
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getName().equals(name)) return i;
		}
		return -1;
	}

	public void closeFile() throws IOException {
		if (zipFile != null) {
			zipFile.close();
			zipFile = null;
		}
	}
}
