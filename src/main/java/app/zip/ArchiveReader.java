package app.zip;

import app.ZipSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a ZipSource at any position: moves forward by skipping, and back by opening the source's
 * stream again. Numbers are little-endian; a number read at the end of the source is -1.
 */
public class ArchiveReader extends InputStream {

	private final ZipSource source;
	private InputStream in;
	private long streamPos;
	private long pos;

	public ArchiveReader(ZipSource source) throws IOException {
		this.source = source;
		this.in = new BufferedInputStream(source.openStream());
	}

	public void seek(long position) throws IOException {
		if (position < 0) {
			throw new IOException("Negative seek offset");
		}
		pos = position;
	}

	public long position() {
		return pos;
	}

	public long length() {
		return source.length2();
	}

	public boolean isEof() {
		return pos >= length();
	}

	private void sync() throws IOException {
		if (pos < streamPos) {
			in.close();
			in = new BufferedInputStream(source.openStream());
			streamPos = 0;
		}
		while (streamPos < pos) {
			long n = in.skip(pos - streamPos);
			if (n <= 0) {
				if (in.read() < 0) {
					return;
				}
				n = 1;
			}
			streamPos += n;
		}
	}

	@Override
	public int read() throws IOException {
		sync();
		int b = in.read();
		if (b >= 0) {
			pos++;
			streamPos++;
		}
		return b;
	}

	/** Reads until len bytes are read or the source ends. */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		sync();
		int total = 0;
		while (total < len) {
			int n = in.read(buf, off + total, len - total);
			if (n <= 0) {
				break;
			}
			total += n;
		}
		pos += total;
		streamPos += total;
		return total == 0 ? -1 : total;
	}

	public byte[] readBytes(int n) throws IOException {
		byte[] buf = new byte[n];
		read(buf, 0, n);
		return buf;
	}

	/** An unsigned 16-bit number. */
	public int readShort() throws IOException {
		int b0 = read();
		int b1 = read();
		if ((b0 | b1) < 0) {
			return -1;
		}
		return b0 | b1 << 8;
	}

	public int readInt() throws IOException {
		int low = readShort();
		int high = readShort();
		if ((low | high) < 0) {
			return -1;
		}
		return low | high << 16;
	}

	/** A 32-bit size, for a field whose 16-bit size does not fit. */
	public int readSize() throws IOException {
		return readInt();
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		pos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
