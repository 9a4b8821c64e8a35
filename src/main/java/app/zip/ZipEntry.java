/*
 * Holds one archive entry's header fields as plain values, plus what a rewrite needs. Some values
 * answer to two names: getName and getFileName share one field, as do getHeaderOffset and
 * getLocalHeaderOffset, and getCrc and getStoredCrc. The local CRC and sizes are a second set.
 * setSizes fills them from freshly written data; otherwise prepare copies the directory values
 * into them, so prepare belongs before the local getters are read. The dirty flag and source path
 * live in a separate EntryAttributes object that can be swapped as a whole.
 */
package app.zip;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One entry of an archive, as its central directory header (or, without a directory, its local
 * header) gives it. The name, the header offset and the CRC can be set and read under either of
 * their two names.
 */
public class ZipEntry {

	/**
	 * What marks an entry to be written again from a file on disk; ZipFile.saveTo keeps it across a
	 * reload of the directory.
	 */
	public static final class EntryAttributes {
		/**
		 * Read through isDirty; only code in this package can set it, as the field is
		 * package-private.
		 */
		boolean dirty;
		String sourcePath;
	}

	/** The entry's extra fields, in the order of its central header. */
	public static final class ExtraFields extends ArrayList<ZipExtraField> {
		private static final long serialVersionUID = 1L;

		/**
		 * Joins each field's header form in list order; an empty list gives an empty array.
		 */
		public byte[] getBytes() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (ZipExtraField field : this) {
				byte[] b = field.getBytes();
				out.write(b, 0, b.length);
			}
			return out.toByteArray();
		}
	}

	public int localHeaderSize;
	public int altHeaderSize;

	private String name;
	private String altName;
	private String comment;
	/**
	 * Kept as the caller's own array, not a copy.
	 */
	private char[] password;
	/**
	 * Starts as a new object so that isDirty and getSourcePath have one to read; setAttributes
	 * swaps the reference, so entries handed the same object share its flag and path.
	 */
	private EntryAttributes attributes = new EntryAttributes();
	private final ExtraFields extra = new ExtraFields();
	private boolean directory;
	private boolean deleted;
	private boolean utf8;
	private boolean encrypted;
	private boolean hasDataDescriptor;
	private int signature;
	private int versionMadeBy;
	private int versionNeeded;
	private int flags;
	private int compressionMethod;
	private int lastModTime;
	private int lastModDate;
	private int nameLength;
	private int extraLength;
	private int commentLength;
	private int diskNumberStart;
	private long crc;
	private long compressedSize;
	private long uncompressedSize;
	private long headerOffset;
	/**
	 * Set only by setSizes and never cleared here, so once setSizes has run, prepare leaves the
	 * local values alone.
	 */
	private boolean localSizesSet;
	private long localCrc;
	private long localCompressedSize;
	private long localUncompressedSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return name;
	}

	public void setFileName(String fileName) {
		this.name = fileName;
	}

	public String getAltName() {
		return altName;
	}

	public void setAltName(String altName) {
		this.altName = altName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public EntryAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(EntryAttributes attributes) {
		this.attributes = attributes;
	}

	public boolean isDirty() {
		return attributes.dirty;
	}

	public String getSourcePath() {
		return attributes.sourcePath;
	}

	public ExtraFields getExtra() {
		return extra;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Deletion is one-way: nothing in this class clears the flag.
	 */
	public void markDeleted() {
		this.deleted = true;
	}

	public boolean isUtf8() {
		return utf8;
	}

	public void setUtf8(boolean utf8) {
		this.utf8 = utf8;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setHasDataDescriptor(boolean hasDataDescriptor) {
		this.hasDataDescriptor = hasDataDescriptor;
	}

	public int getSignature() {
		return signature;
	}

	public void setSignature(int signature) {
		this.signature = signature;
	}

	public int getVersionMadeBy() {
		return versionMadeBy;
	}

	public void setVersionMadeBy(int versionMadeBy) {
		this.versionMadeBy = versionMadeBy;
	}

	public int getVersionNeeded() {
		return versionNeeded;
	}

	public void setVersionNeeded(int versionNeeded) {
		this.versionNeeded = versionNeeded;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(int compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	public int getLastModTime() {
		return lastModTime;
	}

	public void setLastModTime(int lastModTime) {
		this.lastModTime = lastModTime;
	}

	public int getLastModDate() {
		return lastModDate;
	}

	public void setLastModDate(int lastModDate) {
		this.lastModDate = lastModDate;
	}

	public void setNameLength(int nameLength) {
		this.nameLength = nameLength;
	}

	public int getExtraLength() {
		return extraLength;
	}

	public void setExtraLength(int extraLength) {
		this.extraLength = extraLength;
	}

	public void setCommentLength(int commentLength) {
		this.commentLength = commentLength;
	}

	public int getDiskNumberStart() {
		return diskNumberStart;
	}

	public void setDiskNumberStart(int diskNumberStart) {
		this.diskNumberStart = diskNumberStart;
	}

	public long getCrc() {
		return crc;
	}

	public long getStoredCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.compressedSize = compressedSize;
	}

	public long getUncompressedSize() {
		return uncompressedSize;
	}

	public void setUncompressedSize(long uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	public long getHeaderOffset() {
		return headerOffset;
	}

	public void setHeaderOffset(long headerOffset) {
		this.headerOffset = headerOffset;
	}

	public long getLocalHeaderOffset() {
		return headerOffset;
	}

	public void setLocalHeaderOffset(long localHeaderOffset) {
		this.headerOffset = localHeaderOffset;
	}

	/** The CRC and sizes of the entry's data as a rewrite has just written it. */
	public void setSizes(long crc, int compressedSize, int uncompressedSize) {
		this.localSizesSet = true;
		this.localCrc = crc;
		// The sizes come in as int and are widened as unsigned, so -1 becomes 4294967295 instead
		// of a negative long.
		this.localCompressedSize = Integer.toUnsignedLong(compressedSize);
		this.localUncompressedSize = Integer.toUnsignedLong(uncompressedSize);
	}

	/** Takes the directory's CRC and sizes as the local ones, unless setSizes has given them. */
	public void prepare() {
		// Running prepare before or after setSizes gives the same result, since setSizes sets its
		// values either way and prepare then skips.
		if (!localSizesSet) {
			localCrc = crc;
			localCompressedSize = compressedSize;
			localUncompressedSize = uncompressedSize;
		}
	}

	/**
	 * Zero until prepare or setSizes has run.
	 */
	public long getLocalCrc() {
		return localCrc;
	}

	public long getLocalCompressedSize() {
		return localCompressedSize;
	}

	public long getLocalUncompressedSize() {
		return localUncompressedSize;
	}
}
