/*
 * Turns an entry's stored bytes into its uncompressed bytes. Stored data is copied straight from
 * the source, and deflated data is fed through an Inflater in chunks of up to 8192 bytes. In both
 * cases no more than the entry's compressed size is taken from the source. left counts down the
 * uncompressed bytes handed out and backs available. A decoder comes from create and is given back
 * through release, which ends its Inflater.
 */
package app.zip;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Gives the uncompressed bytes of an entry whose data is read from a source placed at the entry's
 * data: stored (method 0) or deflated (method 8). A deflate error is thrown as an IOException whose
 * cause is the DataFormatException.
 */
final class EntryDecoder {

	private final InputStream in;
	private final Inflater inflater;
	private final byte[] buf = new byte[8192];
	private long compressedLeft;
	private long left;

	private EntryDecoder(InputStream in, ZipRecordHeader header) {
		this.in = in;
		// Uses nowrap mode, because zip entries hold raw deflate data with no zlib header or
		// checksum.
		this.inflater = header.compressionMethod == ZipRecordHeader.COMPRESSION_DEFLATED ? new Inflater(true) : null;
		// Both sizes are taken as unsigned 32-bit values, so a stored -1 becomes 4294967295.
		this.compressedLeft = header.compressedSize & 0xFFFFFFFFL;
		this.left = header.uncompressedSize & 0xFFFFFFFFL;
	}

	static boolean isSupported(ZipRecordHeader header) {
		return header.compressionMethod == ZipRecordHeader.COMPRESSION_STORED
				|| header.compressionMethod == ZipRecordHeader.COMPRESSION_DEFLATED;
	}

	static EntryDecoder create(InputStream in, ZipRecordHeader header) {
		return new EntryDecoder(in, header);
	}

	static void release(EntryDecoder decoder) {
		if (decoder != null && decoder.inflater != null) {
			decoder.inflater.end();
		}
	}

	int available() {
		return (int) Math.min(left, Integer.MAX_VALUE);
	}

	int readByte() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
	}

	int read(byte[] b, int off, int len) throws IOException {
		int n;
		if (inflater == null) {
			n = compressedLeft <= 0 ? -1 : in.read(b, off, (int) Math.min(len, compressedLeft));
			if (n > 0) {
				compressedLeft -= n;
			}
		} else {
			n = inflate(b, off, len);
		}
		if (n > 0) {
			left -= n;
		}
		return n;
	}

	private int inflate(byte[] b, int off, int len) throws IOException {
		try {
			int n;
			// inflate returns 0 when it needs more input; the loop feeds it one chunk at a time
			// until it yields bytes, and returns -1 if the data has ended or a dictionary is
			// wanted.
			while ((n = inflater.inflate(b, off, len)) == 0) {
				if (inflater.finished() || inflater.needsDictionary()) {
					return -1;
				}
				int got = compressedLeft <= 0 ? -1 : in.read(buf, 0, (int) Math.min(buf.length, compressedLeft));
				if (got <= 0) {
					throw new EOFException("Unexpected end of deflated data");
				}
				compressedLeft -= got;
				inflater.setInput(buf, 0, got);
			}
			return n;
		} catch (DataFormatException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	long skip(long count) throws IOException {
		byte[] scratch = new byte[8192];
		long skipped = 0;
		while (skipped < count) {
			int n = read(scratch, 0, (int) Math.min(scratch.length, count - skipped));
			if (n <= 0) {
				break;
			}
			skipped += n;
		}
		return skipped;
	}
}
