package app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Where the bytes of a zip archive come from; app.zip.ZipFile reads an archive through it. */
public interface ZipSource {

	/** A new stream over the archive from its first byte. */
	InputStream openStream() throws IOException;

	long length2();

	/** The archive's file, or null when it has none. */
	File getFile() throws IOException;
}
