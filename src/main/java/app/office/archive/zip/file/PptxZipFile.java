package app.office.archive.zip.file;

import app.office.archive.entry.PptxZipEntry;
import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A .pptx package read through app.zip.ZipFile: open(path) names it, load() reads its directory
 * (ZipFile.open: 8 once the entries are listed), getEntries() gives them in archive order.
 */
public class PptxZipFile {
	private final String path;
	private ZipFile zipFile;
	private final List<PptxZipEntry> entries = new ArrayList<>();

	private PptxZipFile(String path) {
		this.path = path;
	}

	public static PptxZipFile open(String path) {
		return new PptxZipFile(path);
	}

	/** 8 when the directory is read; a file that is no readable archive is an IOException, as the loader expects. */
	public int load() throws IOException {
		zipFile = new ZipFile(path);
		// Cleared before reading, so a second load does not keep the entries of the first.
		entries.clear();
		int result = zipFile.open();
		// Any result but 8 counts as an unreadable file, and the entries stay empty.
		if (result != 8) {
			throw new IOException("not a readable package: " + path);
		}
		for (ZipEntry entry : zipFile.getEntries()) {
			entries.add(new PptxZipEntry(zipFile, entry));
		}
		return result;
	}

	public Iterable<PptxZipEntry> getEntries() {
		return entries;
	}

	/** The number of entries; kind 0 counts them all, any other kind only the files. */
	public int getCount(int kind) {
		// Example: folder ppt/ and files ppt/a.xml and ppt/b.xml count 3 for kind 0 and 2 for any
		// other kind.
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
		// Before load, or after closeFile, this throws even though the entries list is still kept.
		if (zipFile == null) {
			throw new IOException("package not loaded: " + path);
		}
		for (int i = 0; i < entries.size(); i++) {
			// The first match wins, and names must match exactly, case included.
			if (entries.get(i).getName().equals(name)) return i;
		}
		return -1;
	}

	public void closeFile() throws IOException {
		if (zipFile != null) {
			zipFile.close();
			// Cleared, so a second close does nothing and getEntryIndex treats the package as not
			// loaded.
			zipFile = null;
		}
	}
}
