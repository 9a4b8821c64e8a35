package app.office.archive.entry;

import app.zip.ZipEntry;
import app.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One part of a .pptx package. The cache path records where a rendered copy of the part was
 * written (PptxSlideLoader.renderSlidePart); the part itself is always read from the archive.
 */
public class PptxZipEntry {
	private final ZipFile zipFile;
	private final ZipEntry entry;
	private String cachePath;

	public PptxZipEntry(ZipFile zipFile, ZipEntry entry) {
		this.zipFile = zipFile;
		this.entry = entry;
	}

	public String getName() {
		return entry.getName();
	}

	public boolean isDirectory() {
		return entry.isDirectory();
	}

	public InputStream openStream() throws IOException {
		return zipFile.getInputStream(entry.getName());
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	/** Forgets the rendered copy. */
	public void release() {
		cachePath = null;
	}

	/** Writes the part's bytes to the file targetPath; 0 when done, -1 on failure. */
	public int extractTo(String targetPath) {
		File target = new File(targetPath);
		File parent = target.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return -1;
		}
		try (InputStream in = zipFile.getInputStream(entry.getName()); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
