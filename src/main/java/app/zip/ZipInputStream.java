/*
 * Streams one entry's decoded bytes. The constructor opens its own reader positioned at the
 * entry's data, wraps it in a CipherSource when the entry is encrypted, and gives it to an
 * EntryDecoder. Reads count bytes and feed a CRC32; close releases the reader and decoder and,
 * when the whole entry was read, reports back to the owning ZipFile through setFallbackMode and
 * setState.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;

class ZipInputStream extends InputStream {

	boolean encrypted;
	private CipherSource cipherSource;
	private final ArchiveReader source;
	private final EntryDecoder decoder;
	public boolean corrupt = false;
	private CRC32 crc;
	private long expectedCrc;
	private final ZipFile zipFile;
	private boolean closed;
	private boolean verifyCrc;
	private long bytesRead;
	private long uncompressedSize;
	private long compressedSize;

	public ZipInputStream(ZipFile file, ZipRecordHeader header)
			throws IOException {
		this.crc = null;
		this.expectedCrc = 0;
		this.verifyCrc = false;
		this.bytesRead = 0;
		this.uncompressedSize = 0;
		this.compressedSize = 0;
		this.encrypted = false;
		this.zipFile = file;
		this.source = file.openSource();
		this.source.seek(header.dataOffset);
		this.crc = new CRC32();
		// Masked so the header's crc compares as an unsigned 32-bit value with CRC32's result.
		this.expectedCrc = header.crc32 & 0xFFFFFFFFL;
		this.encrypted = header.encrypted;
		if (encrypted) {
			// Only encryption type 1 turns on the crc check at close.
			if (header.encryptionType == 1) {
				this.verifyCrc = true;
			}
			this.cipherSource = new CipherSource(source, header);
			this.decoder = EntryDecoder.create(cipherSource, header);
		} else {
			this.decoder = EntryDecoder.create(source, header);
		}
		this.uncompressedSize = header.uncompressedSize;
		this.compressedSize = header.compressedSize;
	}

	void updateCrc(byte[] buffer, int offset, int i) {
		if (buffer != null && i > 0) {
			crc.update(buffer, offset, i);
		}
	}

	void updateCrc(int ch) {
		if (ch != -1) {
			crc.update(ch);
		}
	}

	@Override
	public int available() throws IOException {
		return decoder.available();
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			// The crc and fallback verdicts apply only when bytesRead equals the header's
			// uncompressed size; a partial read skips both.
			boolean done = bytesRead == uncompressedSize;
			zipFile.removeSource(source);
			zipFile.closeSource(source);
			EntryDecoder.release(decoder);
			if (!corrupt && done && encrypted) {
				zipFile.setFallbackMode();
			}
			long actual = crc.getValue() & 0xFFFFFFFFL;
			if ((expectedCrc != actual) && verifyCrc && done) {
				zipFile.setState(1);
				throw new ZipException(
						"invalid CRC for file:- Wrong Password?");
			}
		}
		// Cleared on every call, so a second close, such as the one from finalize, cannot repeat
		// the crc check.
		verifyCrc = false;
		cipherSource = null;
		expectedCrc = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	@Override
	public int read() throws IOException {
		int ch = decoder.readByte();
		if (ch != -1) {
			bytesRead++;
			updateCrc(ch);
		}
		return ch;
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		if (buf == null)
			throw new NullPointerException();
		if ((offset < 0) || (offset > buf.length) || (length < 0)
				|| ((offset + length) > buf.length)
				|| ((offset + length) < 0))
			throw new IndexOutOfBoundsException();
		if (length == 0)
			return 0;
		try {
			int n = decoder.read(buf, offset, length);
			if (n > 0) {
				bytesRead += n;
				updateCrc(buf, offset, n);
			}
			return n;
		} catch (Exception ex) {
			corrupt = true;
			if (((ex.getCause()) != null)
					&& ((ex.getCause()) instanceof DataFormatException)) {
				zipFile.setState(1);
			} else if (ex instanceof IOException) {
				zipFile.setState(2);
			}
			throw new ZipException(ex.getMessage());
		}
	}

	/**
	 * Skipped bytes bypass bytesRead and the CRC.
	 */
	@Override
	public long skip(long count) throws IOException {
		return decoder.skip(count);
	}

}
