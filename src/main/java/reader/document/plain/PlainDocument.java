package reader.document.plain;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import reader.document.file.FileTypeDetector;

/**
 * An OLE2 compound file that may hold a presentation: a binary .ppt, or a .pptx package
 * encrypted with a password (EncryptionInfo and EncryptedPackage streams, read with Apache POI).
 */
public class PlainDocument {
	private POIFSFileSystem fs;
	private Decryptor decryptor;
	private File decrypted;

	/** -1: no OLE2 header; 1: a binary presentation; 2: an encrypted package; 3: another Office file. */
	public int checkFile(File file) {
		try {
			// The header is checked first, so a file without an OLE2 header is never opened by
			// POIFS.
			if (FileTypeDetector.detect(file.getPath(), null) != 1) {
				return -1;
			}
			// Opened read-only, so the source file is never written.
			fs = new POIFSFileSystem(file, true);
			DirectoryNode root = fs.getRoot();
			// Both streams are needed. For an encrypted package the file stays open, because
			// verifyPassword and decrypt read from it.
			if (root.hasEntry("EncryptionInfo") && root.hasEntry("EncryptedPackage")) {
				return 2;
			}
			int type = root.hasEntry("PowerPoint Document") ? 1 : 3;
			// Closed for every other type; only an encrypted package keeps the file open.
			close();
			return type;
		} catch (IOException e) {
			return -1;
		}
	}

	public boolean verifyPassword(String password) {
		try {
			if (decryptor == null) {
				// Built once and reused, so repeated password attempts parse EncryptionInfo only
				// once.
				decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
			}
			return decryptor.verifyPassword(password);
		} catch (Exception e) {
			return false;
		}
	}

	/** Writes the decrypted package into the folder dir (else the temporary folder); its path, or "" on failure. */
	public String decrypt(String dir) {
		// decrypt needs the decryptor from a verified password; called earlier, it fails and
		// returns "".
		try (InputStream in = decryptor.getDataStream(fs)) {
			// A dir that is null or not an existing folder falls back to the system temporary
			// folder.
			File folder = dir != null && new File(dir).isDirectory() ? new File(dir) : null;
			decrypted = File.createTempFile("decrypted", ".pptx", folder);
			// createTempFile has already made the file, so without REPLACE_EXISTING the copy would
			// fail.
			Files.copy(in, decrypted.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return decrypted.getPath();
		} catch (Exception e) {
			return "";
		}
	}

	/** Closes the file and deletes the decrypted copy. */
	public void close() {
		try {
			if (fs != null) {
				fs.close();
			}
		} catch (IOException ignored) {
		}
		// The decrypted copy lasts only until close.
		if (decrypted != null) {
			decrypted.delete();
		}
	}
}
