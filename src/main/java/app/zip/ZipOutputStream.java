/*
 * Writes archive records to the wrapped stream: headers are built in a caller's
 * ByteArrayOutputStream and copied out, stored data goes straight through, and file data is
 * deflated by a DeflaterStream created per entry. startEntry must come before writeData with
 * METHOD_DEFLATED, and endEntry then finishes the deflate, fills the caller's header with crc and
 * sizes, and appends a 16-byte data descriptor. Multi-byte fields are written little-endian.
 */
package app.zip;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

class ZipOutputStream extends FilterOutputStream {

	public static final int METHOD_DEFLATED = 8;
	public static final int METHOD_STORED = 0;
	/**
	 * Applied to each deflater created by startEntry.
	 */
	private int level;
	/**
	 * Covers bytes given to the deflater; reset by startEntry and endEntry so each entry's crc
	 * starts fresh.
	 */
	private CRC32 crc;
	ZipRecordHeader entry;
	DeflaterStream deflater;

	/**
	 * Raw deflate (nowrap true), with no zlib header or trailer.
	 */
	class DeflaterStream extends DeflaterOutputStream {

		int getBytesIn() {
			return def.getTotalIn();
		}

		int getBytesOut() {
			return def.getTotalOut();
		}

		public DeflaterStream(OutputStream out) {
			super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
		}

		public void finishStream() throws IOException {
			if (out != null) {
				finish();
			}
		}

		/**
		 * Ends the Deflater to free its native memory but leaves the shared output open; nulling
		 * out makes a second close or finishStream do nothing.
		 */
		@Override
		public void close() throws IOException {
			if (out != null) {
				def.end();
				out = null;
			}
		}

		void applyLevel() {
			def.setLevel(level);
		}

	}

	public ZipOutputStream(OutputStream out) {
		super(out);
		this.level = Deflater.DEFAULT_COMPRESSION;
		this.crc = null;
		this.entry = null;
		this.deflater = null;
		this.crc = new CRC32();
	}

	/**
	 * Closing the deflater does not close the underlying stream, so it is closed here, once.
	 */
	@Override
	public void close() throws IOException {
		if (deflater != null) {
			deflater.close();
		}
		if (out != null) {
			out.close();
			out = null;
		}
	}

	/**
	 * write throws until entry is set; its crc is updated for stored and deflated data alike,
	 * unlike writeData.
	 */
	@Override
	public void write(byte[] contents, int offset, int length)
			throws IOException {
		checkBounds(contents.length, offset, length);
		if (entry == null) {
			throw new ZipException("No active entry");
		}
		if (entry.compressionMethod == ZipOutputStream.METHOD_STORED) {
			out.write(contents, offset, length);
		} else if (deflater != null) {
			deflater.write(contents, offset, length);
		}
		crc.update(contents, offset, length);
	}

	public void flushBuffer(ByteArrayOutputStream baos) throws IOException {
		baos.writeTo(out);
	}

	/**
	 * Writes a 46-byte fixed header, then the name and extra bytes, and returns their total: an
	 * 8-byte name with no extra gives 54. Alt-name headers take the entry's own crc and sizes;
	 * primary ones take the local values saveTo stored.
	 */
	public int writeCentralHeader(ZipEntry fileEntry, long offset,
			int nexf, ByteArrayOutputStream baos, boolean isAltName)
			throws IOException {
		int entrySize = 0;
		byte[] source;
		baos.reset();
		writeInt(baos, fileEntry.getSignature());
		writeShort(baos, fileEntry.getVersionMadeBy());
		writeShort(baos, fileEntry.getVersionNeeded());
		writeShort(baos, nexf);
		writeShort(baos, fileEntry.getCompressionMethod());
		// Time fills the low 16 bits and date the high 16.
		writeInt(baos, fileEntry.getLastModTime() | fileEntry.getLastModDate() << 16);
		String comment = fileEntry.getName();
		fileEntry.prepare();
		if (isAltName) {
			comment = fileEntry.getAltName();
		}
		// Names are encoded as UTF-8 when the entry is flagged so, otherwise as GBK; the byte
		// count, not the character count, goes in the header.
		if (fileEntry.isUtf8()) {
			source = comment.getBytes("UTF-8");
			entrySize = source.length;
		} else {
			source = comment.getBytes("gbk");
			entrySize = source.length;
		}
		if (isAltName) {
			writeInt(baos, fileEntry.getCrc());
		} else {
			writeInt(baos, fileEntry.getLocalCrc());
		}
		if (isAltName) {
			writeInt(baos, fileEntry.getCompressedSize());
		} else {
			writeInt(baos, fileEntry.getLocalCompressedSize());
		}
		if (isAltName) {
			writeInt(baos, fileEntry.getUncompressedSize());
		} else {
			writeInt(baos, fileEntry.getLocalUncompressedSize());
		}
		writeShort(baos, entrySize);
		// The extra bytes are added below; entry comments are not written.
		writeShort(baos, fileEntry.getExtraLength());
		writeShort(baos, 0);
		writeShort(baos, 0);
		writeShort(baos, 0);
		writeInt(baos, 0);
		writeInt(baos, offset);
		baos.write(source, 0, entrySize);

		// fixed part of a central directory header is 46 bytes
		entrySize += 46;
		if (fileEntry.getExtraLength() > 0) {
			int macScanratchLen = fileEntry.getExtraLength();
			byte[] macScanratch = (fileEntry.getExtra()).getBytes();
			baos.write(macScanratch, 0, macScanratchLen);
			entrySize += macScanratchLen;
		}
		baos.writeTo(out);
		return entrySize;
	}

	/**
	 * Writes 22 bytes: signature and disk numbers (from the original record or zero), the entry
	 * count twice for this disk and in total, directory size, directory offset and a zero comment
	 * length.
	 */
	public void writeEndRecord(EndRecord endRecord, int nefh,
			int cenSize, long offsetToCenter) throws IOException {
		if (endRecord != null) {
			writeInt(out, endRecord.getSignature());
			writeShort(out, endRecord.getDiskNumber());
			writeShort(out, endRecord.getDiskWithCentralDir());
		} else {
			writeInt(out, ZipDirectoryReader.EOCD_SIGNATURE);
			writeShort(out, 0);
			writeShort(out, 0);
		}
		writeShort(out, nefh);
		writeShort(out, nefh);
		writeInt(out, cenSize);
		writeInt(out, offsetToCenter);
		writeShort(out, 0);
	}

	public void writeShort(byte[] target, int value) {
		try {
			writeShort(out, value);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stored data is not added to the crc here, since copied entries keep the crc from their
	 * original headers.
	 */
	public void writeData(byte[] data, int offset, int length, int method)
			throws IOException {
		checkBounds(data.length, offset, length);
		if (method == METHOD_STORED) {
			out.write(data, offset, length);
		} else if (deflater != null) {
			deflater.write(data, offset, length);
			crc.update(data, offset, length);
		}
	}

	public void startEntry() throws IOException {
		crc.reset();
		deflater = new DeflaterStream(out);
		deflater.applyLevel();
	}

	/**
	 * The stream is finished before the totals are read so they include the final flushed block.
	 */
	public void endEntry(ZipRecordHeader entry) throws IOException {
		if (deflater != null) {
			deflater.finishStream();
		}
		entry.crc32 = crc.getValue();
		entry.compressedSize = deflater.getBytesOut();
		entry.uncompressedSize = deflater.getBytesIn();
		if (deflater != null) {
			deflater.close();
		}
		deflater = null;
		writeDataDescriptor(entry.crc32, entry.compressedSize,
				entry.uncompressedSize);
		crc.reset();
	}

	public void writeDataDescriptor(long crc, long compressedSize,
			long uncompressedSize) throws IOException {
		// data descriptor signature 0x08074b50
		writeInt(out, 134695760);
		writeInt(out, crc);
		writeInt(out, compressedSize);
		writeInt(out, uncompressedSize);
	}

	/**
	 * (offset | length) is negative when either is; comparing size - offset against length avoids
	 * overflow in offset + length.
	 */
	public static void checkBounds(int size, int offset, int length) {
		if ((offset | length) < 0 || offset > size || size - offset < length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Writes the low 32 bits little-endian and returns the value unchanged.
	 */
	private long writeInt(OutputStream out, long i) throws IOException {
		out.write((int) (i & 255));
		out.write((int) (i >> 8) & 0xff);
		out.write((int) (i >> 16) & 0xff);
		out.write((int) (i >> 24) & 0xff);
		return i;
	}

	private int writeShort(OutputStream out, int i) throws IOException {
		out.write(i & 0xff);
		out.write(i >> 8 & 0xff);
		return i;
	}

}
