package app.office.archive.entry;

import app.zip.ZipEntry;
import app.zip.ZipFile;
import com.tencent.mtt.external.reader.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
		// Each call opens a new stream on the archive, and the caller closes it.
		return zipFile.getInputStream(entry.getName());
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	/** Forgets the rendered copy. */
	public void release() {
		// Only the path is forgotten; the file it named is left in place.
		cachePath = null;
	}

	/** Writes the part's bytes to the file targetPath; 0 when done, -1 on failure. */
	public int extractTo(String targetPath) {
		// try-with-resources closes the stream on success and on failure.
		try (InputStream in = zipFile.getInputStream(entry.getName())) {
			FileUtils2.writeStreamToFile(in, new File(targetPath));
			return 0;
		} catch (IOException e) {
			// Read and write failures both come back as -1, and the cause is not kept.
			return -1;
		}
	}
}
