/*
 * Holds the fields of a single Zip record and moves them between archive bytes and Java values.
 * readHeader reads a 4-byte signature and then parses a local header, central header, end record
 * or data descriptor, leaving dataOffset at the position just after what it parsed. Writers emit
 * local headers in little-endian order into a ByteArrayOutputStream, and helpers convert between
 * Java time and the MS-DOS date and time fields, read an AES extra field, and check bytes for
 * UTF-8 structure.
 */
package app.zip;

import app.zip.codec.CompressionMethod;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZipRecordHeader {
	static final int DATA_DESCRIPTOR_SIGNATURE = 0x08074B50;
	static final int VERSION_NEEDED = 20;

	public static final int FLAG_ENCRYPTED = 0x0001;
	public static final int FLAG_STRONG_ENCRYPTION = 2;

	public static final int COMPRESSION_DEFLATED = 8;
	public static final int COMPRESSION_STORED = 0;

	static final String CHARSET_GBK = "gbk";

	public static final int UTF8_FLAG = 0x800;
	static final int DEFLATE_METHOD = 8;
	static final int UTF8_FLAG_MASK = 1 << 11;
	static int AES_EXTRA_ID = 0x9901;
	static  final int LOCAL_HEADER_SIGNATURE   = 0x04034B50;
	static final int CENTRAL_HEADER_SIGNATURE = 0x02014B50;
	static final int END_RECORD_SIGNATURE     = 0x06054B50;
	int signature;
	int versionMadeBy;
	int flags;
	int lastModTime;
	int lastModDate;
	public long crc32;

	int compressedSize;
	int uncompressedSize;
	int nameLength;
	int extraLength;
	/**
	 * Stream position right after the last record readHeader parsed; for a local header that is
	 * where the entry data starts.
	 */
	long dataOffset = 0;
	long headerOffset = 0L;
	public String fileName;

	int encryptionType;
	int compressionMethod = DEFLATE_METHOD;
	public boolean isDirectory = false;
	public boolean encrypted = false;
	char[] password = null;

	public AesExtraField aesExtra = null;
	public CompressionMethod method = null;

	public boolean ignored = false;
	public String altFileName = "";
	/**
	 * Keeps the name bytes last written by writeLocalHeader.
	 */
	byte[] encodedName = null;
	ZipRecordHeader() {
	}

	/**
	 * Returns true only for a local-header signature; read errors are printed and reported as
	 * false.
	 */
	boolean readSignature(ArchiveReader in) {
		try {
			this.signature = in.readInt();

			if (LOCAL_HEADER_SIGNATURE == this.signature) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Searches forward for the data descriptor and reads it.
	void readDataDescriptor(ArchiveReader in) throws IOException {
		try {
			byte[] buf = new byte[256];
			// The search starts at dataOffset, where the stream stands after a local header whose
			// sizes are zero.
			long p = this.dataOffset;
			do {
				// Returns at once if the last record read was already a data descriptor.
				if (this.signature != DATA_DESCRIPTOR_SIGNATURE) {
					int len = in.read(buf, 0, buf.length);
					if (len < 4)
						break;
					if (len % 4 != 0)
						len -= len % 4;

					int p0 = ZipDirectoryReader.findSignature(buf, len, DATA_DESCRIPTOR_SIGNATURE);
					if (p0 > 0) {
						// p0 points past the signature, so minus 4 moves back to its first byte
						// and readHeader then parses the descriptor's CRC and sizes, updating
						// signature and dataOffset.
						in.seek(p + p0 - 4);
						this.readHeader(in);
						break;
					} else {

						// Moves forward by len minus 3 so windows overlap by 3 bytes; starting at
						// 100 with 256 bytes read, the next window starts at 353.
						p = p + len - 3;
						in.seek(p);
						continue;
					}
				} else {

					return;

				}

			} while (true);
		} catch (Exception e) {
			// Errors are printed and swallowed, leaving the CRC and sizes as they were.
			e.printStackTrace();
		}
		return;

	}

	public boolean isHeaderSignature() {
		if (signature == END_RECORD_SIGNATURE ||
				signature == CENTRAL_HEADER_SIGNATURE ||
				signature == LOCAL_HEADER_SIGNATURE||
				signature == DATA_DESCRIPTOR_SIGNATURE)
			return true;
		return false;
	}

	void reset() {
		signature = 0;
		versionMadeBy = 0;
		flags = 0;
		compressionMethod = 0;
		lastModTime = 0;
		lastModDate = 0;
		crc32 = 0;
		compressedSize = 0;
		uncompressedSize = 0;
		nameLength = 0;
		extraLength = 0;
		dataOffset = 0;
		headerOffset = 0;
		fileName = "";
		isDirectory = false;
		encrypted = false;
	}

	void readHeader(ArchiveReader in) throws IOException {

		int sig = in.readInt();
		this.signature = sig;
		switch (signature) {
			case CENTRAL_HEADER_SIGNATURE: {
				// Reads 4 bytes, so versionMadeBy takes both the version-made-by and
				// version-needed fields.
				this.versionMadeBy = in.readInt();
				this.flags = in.readShort();
				this.encrypted = ((flags & FLAG_ENCRYPTED) != 0);
				if (this.encrypted)
					this.encryptionType = 1;
				this.compressionMethod = in.readShort();
				this.lastModTime = in.readShort();
				this.lastModDate = in.readShort();
				this.crc32 = in.readInt() & 0xFFFFFFFFL;
				this.compressedSize = in.readInt();
				this.uncompressedSize = in.readInt();
				// Stored entries have equal compressed and uncompressed sizes
				if (this.compressionMethod == 0 && !this.encrypted && this.compressedSize != this.uncompressedSize) {
					this.compressedSize = this.uncompressedSize;
				}
				this.nameLength = in.readShort();
				this.extraLength = in.readShort();
				int commentLength = in.readShort();
				// Skips disk start (2), internal attributes (2), external attributes (4) and local
				// header offset (4).
				in.skip(12);

				if (this.nameLength < 0) {
					throw new IOException("invalid name length");
				}
				byte[] buf = new byte[this.nameLength];
				in.read(buf);
				String fileName = null;
				if ((this.flags & UTF8_FLAG) != 0) {
					fileName = new String(buf, "UTF-8");
				} else {
					fileName = new String(buf, CHARSET_GBK);
				}

				this.fileName = fileName == null ? "" : fileName;

				in.skip(this.extraLength);
				in.skip(commentLength);
				if (this.fileName.length() > 0 && this.fileName.charAt(this.fileName.length() - 1) == '/') {
					isDirectory = true;
				}
				break;
			}
			case LOCAL_HEADER_SIGNATURE: {
				// In a local header the first 2-byte field is the version needed to extract; it is
				// stored in versionMadeBy.
				this.versionMadeBy = in.readShort();
				this.flags = in.readShort();
				this.encrypted = ((flags & FLAG_ENCRYPTED) != 0);
				if (this.encrypted)
					this.encryptionType = 1;
				this.compressionMethod = in.readShort();
				this.lastModTime = in.readShort();
				this.lastModDate = in.readShort();
				this.crc32 = in.readInt() & 0xFFFFFFFFL;
				this.compressedSize = in.readInt();
				this.uncompressedSize = in.readInt();
				this.nameLength = in.readShort();
				this.extraLength = in.readShort();

				if (this.nameLength < 0) {
					throw new IOException("invalid name length");
				}
				byte[] buf = new byte[this.nameLength];
				in.read(buf);
				String fileName = null;
				if ((this.flags & UTF8_FLAG) != 0) {
					fileName = new String(buf, "UTF-8");
				} else {
					fileName = new String(buf, CHARSET_GBK);
				}

				this.fileName = fileName == null ? "" : fileName;

				// The AES field, when it is the first extra record, marks the entry as type 2 and
				// supplies the real compression method.
				if (readAesExtra(in, this.extraLength)) {
					this.encryptionType = 2;
					this.compressionMethod = this.aesExtra.getCompressionMethod();
				}
				if (this.fileName.length() > 0 && this.fileName.charAt(this.fileName.length() - 1) == '/') {
					isDirectory = true;
				}
				break;
			}
			case END_RECORD_SIGNATURE:
				// Skips the 16 bytes of disk numbers, entry counts, directory size and offset, up
				// to the comment length.
				in.skip(16);
				int commentLength = in.readShort();
				in.skip(commentLength);
				break;
			case DATA_DESCRIPTOR_SIGNATURE:
				this.crc32 = in.readInt() & 0xFFFFFFFFL;
				this.compressedSize = in.readInt();
				this.uncompressedSize = in.readInt();
				break;
		}
		// Set for every signature; an unknown signature consumes only its 4 bytes.
		dataOffset = in.position();
	}

	/**
	 * Bit 3 of the flags is set or cleared to match useDataDescriptor; when it is set, CRC and
	 * sizes are written as zeros because they follow the data instead.
	 */
	void writeLocalHeader(final ByteArrayOutputStream buf,boolean useDataDescriptor, boolean useAltName) throws IOException {
		writeLong(buf, LOCAL_HEADER_SIGNATURE);
		writeShort(buf,VERSION_NEEDED);
		if(useDataDescriptor) {
			this.flags |= 8;
		}else{
			this.flags &= ~8;
		}
		writeShort(buf,this.flags);
		writeShort(buf,this.compressionMethod);
		writeShort(buf,this.lastModTime);
		writeShort(buf,this.lastModDate);
		if(useDataDescriptor) {
			writeLong(buf,0);
			writeLong(buf,0);
			writeLong(buf,0);
		}else
		{
			writeLong(buf,this.crc32);
			writeLong(buf,this.compressedSize);
			writeLong(buf,this.uncompressedSize);

		}

		String name = this.fileName;
		if(useAltName) {
			name = this.altFileName;
		}
		int l = 0;
		boolean utf8Flag = ((this.flags & UTF8_FLAG) != 0);
		if(utf8Flag){
			encodedName = name.getBytes("UTF-8");
			l = encodedName.length;
		}else {
			encodedName = name.getBytes(CHARSET_GBK);
			l = encodedName.length;
		}

		writeShort(buf,l);
		// The extra-field length is always written as zero, so no extra data follows the name.
		writeShort(buf,0);

		if(buf != null)
		{
			buf.write(encodedName,0,l);
		}
	}



	/**
	 * Unpacks the DOS fields (year since 1980 in date bits 9 to 15, month 5 to 8, day 0 to 4; hour
	 * in time bits 11 to 15, minute 5 to 10, seconds halved in 0 to 4) using the default time
	 * zone; a time of (13<<11)|(45<<5)|15 gives 13:45:30.
	 */
	public long getLastModifiedTime()
	{
		if( lastModTime != -1 )
		{
			GregorianCalendar gc = new GregorianCalendar( );
			gc.set( Calendar.MILLISECOND , 0 );

			gc.set( ((lastModDate>>9)&0x7f) + 1980
					, ((lastModDate>>5)&0xf) - 1
					, lastModDate&0x1f
					, (lastModTime>>11)&0x1f
					, (lastModTime>>5)&0x3f
					, (lastModTime&0x1f)<<1
			);

			return gc.getTime().getTime();
		}

		return -1;
	}

	static void copyFrom( ZipRecordHeader header , ZipEntry entry )
	{
		header.fileName = entry.getFileName();
		header.versionMadeBy = entry.getVersionMadeBy();
		header.compressionMethod = entry.getCompressionMethod();
		header.flags = entry.getFlags();
		header.lastModDate = entry.getLastModDate();
		header.lastModTime = entry.getLastModTime();
	}
	/**
	 * Writes a local header with UTF-8 and data-descriptor flags, deflate method, zero time, zero
	 * CRC and sizes and a UTF-8 name, and stores the same flags, method and name in header.
	 */
	static void writeDirectoryHeader(ByteArrayOutputStream byteArrayOutputStream,String filename ,ZipRecordHeader header) throws IOException {

		writeLong(byteArrayOutputStream,LOCAL_HEADER_SIGNATURE);
		writeShort(byteArrayOutputStream,VERSION_NEEDED);
		writeShort(byteArrayOutputStream,(UTF8_FLAG|1<<3));

		writeShort(byteArrayOutputStream,DEFLATE_METHOD);
		writeShort(byteArrayOutputStream,0);
		writeShort(byteArrayOutputStream,0);


		header.flags = (UTF8_FLAG|1<<3);
		header.compressionMethod = DEFLATE_METHOD;
		writeLong(byteArrayOutputStream,0);
		writeLong(byteArrayOutputStream,0);
		writeLong(byteArrayOutputStream,0);

		header.fileName = filename;
		byte[] b = filename.getBytes("UTF-8");
		writeShort(byteArrayOutputStream,b.length );
		writeShort(byteArrayOutputStream,0);
		if(byteArrayOutputStream!=null){
			byteArrayOutputStream.write(b);
		}
	}
	/**
	 * Writes only the low 4 bytes, least significant first; a null stream writes nothing.
	 */
	private static long writeLong( final OutputStream out , final long value ) throws IOException
	{
		if( out == null )
			return value;


		out.write( (int)(value & 0xffL) );
		out.write( (int)(value >> 8) & 0xFF );
		out.write( (int)(value >> 16) & 0xFF );
		out.write( (int)(value >> 24) & 0xFF );

		return value;
	}

	/**
	 * Writes the low 2 bytes, least significant first; a null stream writes nothing.
	 */
	private static int writeShort( final OutputStream out , final int value ) throws IOException
	{
		if( out == null )
			return value;


		out.write( value & 0xFF );
		out.write( (value >> 8) & 0xFF );

		return value;
	}


	// Converts a timestamp to MS-DOS date and time fields.
	static void setDosTime(ZipRecordHeader zfh,long tim){
		final GregorianCalendar gc = new GregorianCalendar( );

		gc.setTime( new Date(tim) );

		// DOS dates cannot go below 1980, so earlier times become year offset 0, month 1, day 1 at
		// time 0.
		if( gc.get( Calendar.YEAR ) < 1980 )
		{
			zfh.lastModDate = (1<<5) | 1;
			zfh.lastModTime = 0;
		}
		else
		{
			zfh.lastModDate = gc.get( Calendar.DAY_OF_MONTH );
			zfh.lastModDate |= (gc.get( Calendar.MONTH ) + 1)<<5;
			zfh.lastModDate |= (gc.get( Calendar.YEAR ) - 1980)<<9;

			// DOS time keeps seconds in 2-second units; 13:45:31 gives 15 | 45<<5 | 13<<11.
			zfh.lastModTime = gc.get( Calendar.SECOND ) >> 1;
			zfh.lastModTime |= gc.get( Calendar.MINUTE ) << 5;
			zfh.lastModTime |= gc.get( Calendar.HOUR_OF_DAY ) << 11;
		}


	}



	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	// Reads the AES extra field if it is the first one; otherwise skips the extra data.
	private boolean readAesExtra(ArchiveReader in, int extraLength) throws IOException {
		try {
			// With no extra data nothing is parsed and false is returned.
			if (extraLength <= 0) {
				in.skip(extraLength);
				return false;

			}
			final int extraId = in.readShort();
			if (extraId != AES_EXTRA_ID) {
				in.skip(extraLength - 2);
				return false;
			}
			AesExtraField zxd = new AesExtraField();
			zxd.setHeaderId((long) extraId);
			zxd.setDataSize(in.readShort());
			zxd.setVersionNumber(in.readShort());
			zxd.setVendorId(in.readBytes(2));
			zxd.setAesStrength(in.read());
			zxd.setCompressionMethod(in.readShort());
			// The fields read take 11 bytes in all: id, size, version, 2 vendor bytes, 1 strength
			// byte and method; the rest of the extra area is skipped.
			int n = extraLength - 11;
			if (n > 0) {
				in.skip(n);
			}
			this.aesExtra = zxd;
			return true;
		}catch (IOException ex) {
			// A read error fails only if no AES field has been stored yet; otherwise false is
			// returned.
			if (this.aesExtra == null)
				throw new IOException("invalid aes");
		}
	return false;
	}
	/**
	 * Walks byte sequences up to nLimit characters or the end of the array, returning true if none
	 * break UTF-8 structure.
	 */
	public static boolean isValidUtf8(byte[] bs, int nLimit) {
		int length = bs.length;
		int i = 0;
		int count = 0;
		while (true) {
			int nBytes = 1;
			if (i >= length || count >= nLimit) return true;
			int next = i + 1;
			byte nByte = bs[i];
			// Bytes are signed, so a lead byte from 0x80 to 0xBF (below -64) or 0xFE to 0xFF
			// (above -3) is rejected; nBytes counts continuation bytes, so 0xE4 (-28) needs 2.
			if (nByte < 0) {
				if (nByte < -64 || nByte > -3) return false;
				if (nByte > -4) nBytes = 5;
				else if (nByte > -8) nBytes = 4;
				else if (nByte > -16) nBytes = 3;
				else if (nByte > -32) nBytes = 2;
				if (next + nBytes > length) return false;
				for (int k = 0; k < nBytes; k++, next++) {
					// Each continuation byte must lie between 0x80 and 0xBF, which is below -64 as
					// a signed byte.
					if (bs[next] >= -64) return false;
				}
			}
			i = next;
			count++;
		}
	}
}
