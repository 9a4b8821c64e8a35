/*
 * Reads a zip archive's central directory into a map of entries, lets callers look up, stream,
 * comment, mark deleted and rename entries, and writes the result to a new archive file. Reads of
 * the archive go through ArchiveReader objects built on the shared ZipSource, and openSource
 * records each one in openSources so close can shut any left open. open must succeed before
 * lookups, since getEntry throws until readEntries has set opened. Saving copies unchanged entry
 * data byte for byte, deflates dirty entries from their source files, then adds renamed copies,
 * the central directory and the end record. Integer codes in state and fallbackState report
 * outcomes to callers through getStatus.
 */
package app.zip;

import app.ZipSource;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class ZipFile {

	private static final String TAG = "ZipFile";
	/**
	 * readEntries swaps in the map returned by the directory reader, so after a successful read,
	 * lookups follow that map's key rules.
	 */
	private LinkedHashMap<String, ZipEntry> entries;
	private final ZipSource source;
	private boolean opened;
	boolean loaded;
	/**
	 * Reused by save so the rewritten end record keeps the archive's signature and disk numbers;
	 * when null, defaults are written.
	 */
	EndRecord endRecord;
	/**
	 * Readers handed out by openSource; removeSource drops one that a stream has closed, and
	 * closeAllSources closes whatever remains.
	 */
	private final Queue<ArchiveReader> openSources;
	/**
	 * Empty means no password; applyPassword passes only a non-empty value to entries.
	 */
	private String password;
	/**
	 * Starts at 5, becomes 0 after a good directory read and 7 after a failed one; close sets 9,
	 * which makes save refuse.
	 */
	public int state;
	/**
	 * 1 by default, 2 after setFallbackMode; getStatus(1) returns it.
	 */
	public int fallbackState;

	/**
	 * Opens a new FileInputStream on the path for each openStream call, so each reader gets its
	 * own stream; getFile always returns null.
	 */
	private static final class FileSource implements ZipSource {

		private final String path;

		FileSource(String path) {
			this.path = path;
		}

		@Override
		public InputStream openStream() throws IOException {
			return new FileInputStream(this.path);
		}

		@Override
		public long length2() {
			return new File(path).length();
		}

		@Override
		public File getFile() throws IOException {
			return null;
		}
	};

	public ZipFile(ZipSource src) {
		// entry names are looked up case-insensitively
		this.entries = new LinkedHashMap<String, ZipEntry>() {
            private static final long serialVersionUID = -4412796553514902113L;

            @Override
			public ZipEntry put(String key, ZipEntry value) {
				// Keys are lowercased on both put and get, so "A.TXT" and "a.txt" name one entry;
				// containsKey is not overridden and compares the raw key.
				return super.put(key.toLowerCase(), value);
			}

			@Override
			public ZipEntry get(Object key) {
				return super.get(((String) key).toLowerCase());
			}
		};
		this.opened = false;
		this.loaded = false;
		this.endRecord = null;
		this.openSources = new LinkedList<ArchiveReader>();
		this.password = "";
		this.state = 5;
		this.fallbackState = 1;
		this.source = src;
		this.opened = false;
	}

	public ZipFile(String path) {
		this(new FileSource(path));
	}

	public Collection<ZipEntry> getEntries() {
		return entries.values();
	}

	/**
	 * Returns 8 without rereading when already opened, so refresh and saveTo clear opened first to
	 * force a reread. On failure opened is reset so a later open can retry, and the reader is
	 * closed in finally on both paths.
	 */
	private int readEntries() {
		if (opened) {
			return 8;
		}
		ArchiveReader in = null;
		try {
			opened = true;
			in = openSource();
			in.seek(0);
			// Cleared before reading so a failure inside the directory reader leaves no stale
			// entries behind.
			entries.clear();
			loaded = true;
			ZipDirectoryReader zdr = new ZipDirectoryReader();
			entries = zdr.readCentralDirectory(in);
			endRecord = zdr.endRecord;
			setState(0);
			return 8;
		} catch (Exception e) {
			setState(7);
			opened = false;
			fallbackState = 1;
			return 7;
		} finally {
			closeSource(in);
		}
	}

	/**
	 * Returns 8 on success or when already open, 7 when reading the directory failed.
	 */
	public synchronized int open() {
		return readEntries();
	}

	/**
	 * Rereads only an archive that is already open; on an unopened one it does nothing.
	 */
	public synchronized void refresh() {
		if (opened) {
			opened = false;
			readEntries();
		}
	}

	/**
	 * A flag of 1 selects fallbackState; any other value gives the main state.
	 */
	public int getStatus(int flag) {
		int state = this.state;
		if (flag == 1) {
			state = this.fallbackState;
		}
		return state;
	}

	/**
	 * Builds a directory entry for a prefix such as "docs/" from the first entry whose name starts
	 * with it, copying that entry's sizes, and returns false and adds nothing when no name
	 * matches. The put comes after the loop so the map is not changed while its values are being
	 * iterated.
	 */
	private boolean addDirectory(String entryName) {
		boolean added = false;
		Collection<ZipEntry> entrySet = entries.values();
		ZipEntry dirEntry = new ZipEntry();
		dirEntry.setName(entryName);
		for (ZipEntry entry : entrySet) {
			if (entry == null || !entry.getName().startsWith(entryName)) {
				continue;
			}
			added = true;
			dirEntry.setCompressedSize(entry.getCompressedSize());
			dirEntry.setDirectory(true);
			dirEntry.setUncompressedSize(entry.getUncompressedSize());
			break;
		}
		if (added) {
			entries.put(entryName, dirEntry);
		}
		return added;
	}

	/**
	 * False before open or with no entries; the test uses containsKey, which sees the name exactly
	 * as given.
	 */
	private boolean hasEntry(String entryName) {
		boolean ret = true;
		if (!opened || entries.isEmpty()) {
			ret = false;
		} else if (!entries.containsKey(entryName)) {
			ret = false;
		}
		return ret;
	}

	/**
	 * True only for an existing file with at least one byte; errors are printed and read as false.
	 * saveTo uses this to decide whether a dirty entry's data comes from its source file.
	 */
	boolean fileExists(String filename) {
		try {
			File source = new File(filename);
			if (source.exists()) {
				return source.length() > 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * The first pass compares, for each dirty entry with a usable source file, the crc recorded in
	 * the archive against the entry's stored crc; the first mismatch sets changed and stops the
	 * scan.
	 */
	private synchronized int saveTo(String filename) throws IOException {
		boolean changed = false;
		Collection<ZipEntry> filtered = entries.values();
		ArchiveReader srcZip = openSource();
		ZipRecordHeader rh = new ZipRecordHeader();
		for (ZipEntry ze : filtered) {
			if (!ze.isDirty() || !fileExists(ze.getSourcePath())) {
				continue;
			}
			changed = needsRewrite(srcZip, rh, ze);
			if (changed) {
				break;
			}
		}
		// On a mismatch, the dirty entries' attributes are kept by name, the directory is reread
		// from the archive, and the attributes are applied to the fresh entries; an empty reread
		// returns 5 before anything is written.
		if (changed) {
			LinkedHashMap<String, ZipEntry.EntryAttributes> attrs = new LinkedHashMap<String, ZipEntry.EntryAttributes>();
			for (ZipEntry ze : filtered) {
				if (!ze.isDirty()) {
					continue;
				}
				attrs.put(ze.getName(), ze.getAttributes());
			}
			opened = false;
			readEntries();
			filtered = entries.values();
			if (filtered.size() == 0) {
				return 5;
			}
			for (Map.Entry<String, ZipEntry.EntryAttributes> nameToAttr : attrs.entrySet()) {
				setAttributes(nameToAttr.getKey(), nameToAttr.getValue());
			}
		}
		File dstFile = new File(filename);
		File parentFile = dstFile.getParentFile();
		// The parent is created so that the output file can be opened below; a bare file name has
		// no parent and needs none.
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		dstFile.createNewFile();
		// One 512 KiB buffer shared by every data copy in this save.
		byte[] buf = new byte[524288];
		FileOutputStream fout = new FileOutputStream(dstFile);
		ZipOutputStream zout = new ZipOutputStream(fout);
		// Scratch buffer reused for each local and central header; writeEntry and
		// writeCentralHeader reset it before filling it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Counts every byte written before the central directory, and ends up as the directory's
		// offset in the end record.
		long bytesWritten = 0;
		for (ZipEntry ze : filtered) {
			rh.reset();
			rh.headerOffset = ze.getHeaderOffset();
			boolean fromFile = false;
			if (ze.isDeleted()) {
				continue;
			}
			// Dirty entries with a source file get their header marked for file data, then the
			// file is deflated; the crc and sizes the deflater reports are stored on the entry for
			// its central header.
			if (ze.isDirty() && fileExists(ze.getSourcePath())) {
				writeEntry(baos, srcZip, rh, ze, true);
				zout.flushBuffer(baos);
				fromFile = copyFileData(zout, buf, rh, ze.getSourcePath());
				ze.setSizes(rh.crc32, rh.compressedSize, rh.uncompressedSize);
				ze.localHeaderSize = baos.size();
			} else {
				writeEntry(baos, srcZip, rh, ze, fromFile);
				zout.flushBuffer(baos);
				copyEntryData(zout, srcZip, rh, buf, baos);
				ze.localHeaderSize = baos.size();
			}
			// For a 40-byte header and 1000 compressed bytes this adds 1040.
			bytesWritten = bytesWritten + ze.localHeaderSize + rh.compressedSize;
			if (ze.isDirty() && fromFile) {
				// data descriptor following the deflated data
				bytesWritten += 16;
			}
		}
		// Each entry with an alt name gets a second local record after all primary ones, holding
		// the archive's original compressed bytes under the new name.
		for (ZipEntry ze : filtered) {
			rh.reset();
			rh.headerOffset = ze.getHeaderOffset();
			if (!TextUtils.isEmpty(ze.getAltName())) {
				rh.altFileName = ze.getAltName();
				writeEntry(baos, srcZip, rh, ze, false, true);
				zout.flushBuffer(baos);
				copyEntryData(zout, srcZip, rh, buf, baos);
				ze.altHeaderSize = baos.size();
				bytesWritten = bytesWritten + ze.altHeaderSize + rh.compressedSize;
			}
		}
		// The central pass walks the entries in the same order as the local pass, so localOffset
		// must grow by exactly the bytes each local record took: after a 40-byte header and 1000
		// data bytes the next offset is 1040, or 1056 with a descriptor.
		int written = 0;
		int centralDirSize = 0;
		long localOffset = 0;
		for (ZipEntry ze : filtered) {
			if (ze.isDeleted()) {
				continue;
			}
			int flags = ze.getFlags();
			// general purpose bit 3: CRC and sizes follow in a data descriptor
			if (ze.isDirty()) {
				flags |= 8;
				// Dirty entries are moved, so their header offset is updated to where the new
				// local record begins.
				ze.setHeaderOffset(localOffset);
			} else {
				// Clean entries are written with bit 3 cleared.
				flags = flags & ~8;
			}
			centralDirSize += zout.writeCentralHeader(ze, localOffset, flags,
					baos, false);
			localOffset = localOffset
					+ (ze.getLocalCompressedSize() + ze.localHeaderSize);
			if (ze.isDirty() && fileExists(ze.getSourcePath())) {
				// Skips the data descriptor that follows every dirty entry deflated from its
				// source file, matching the 16 counted above.
				localOffset = localOffset + 16;
			}
			written++;
		}
		// Alt-name central headers follow in the same order as the second local pass, so their
		// offsets continue from the primary records.
		for (ZipEntry ze : filtered) {
			if (TextUtils.isEmpty(ze.getAltName())) {
				continue;
			}
			int flags = ze.getFlags();
			flags = flags & ~8;
			centralDirSize += zout.writeCentralHeader(ze, localOffset, flags, baos,
					true);
			localOffset += ze.getCompressedSize() + ze.altHeaderSize;
			written++;
		}
		// The end record takes the number of central headers written, their total size, and
		// bytesWritten as the directory's offset.
		zout.writeEndRecord(endRecord, written, centralDirSize,
				bytesWritten);
		zout.close();
		closeSource(srcZip);
		return 0;
	}

	public void setPassword(String pwd) {
		// A null or empty value is ignored, so a password set earlier stays in effect.
		if (pwd != null && pwd.length() > 0) {
			this.password = pwd;
		}
	}

	/**
	 * A request for 1 resets fallbackState to 1 unless state is 7. A request for 11 is dropped
	 * while state is 1 or 2: with state 2, setState(11) leaves it at 2.
	 */
	public void setState(int state) {
		if (this.state != 7 && state == 1) {
			this.fallbackState = 1;
		}
		if (state == 11 && (this.state == 1 || this.state == 2)) {
			return;
		}
		this.state = state;
	}

	public void setFallbackMode() {
		this.fallbackState = 2;
	}

	/**
	 * Rejects an unsupported compression method with state 6, and a header whose data starts 4 or
	 * fewer bytes after it with state 5: a header at 100 with data at 104 is refused.
	 */
	private ZipInputStream openEntryStream(ZipEntry entry) throws IOException {
		ZipRecordHeader rh = readLocalHeader(entry);
		if (!EntryDecoder.isSupported(rh)) {
			setState(6);
			throw new ZipException("Unsupported method of compression");
		}
		if (rh.dataOffset - rh.headerOffset <= 4) {
			setState(5);
			throw new ZipException("Entry " + entry.getName()
					+ "open stream failed");
		}
		try {
			ZipInputStream zin = new ZipInputStream(this, rh);
			return zin;
		} catch (Exception ex) {
			ex.printStackTrace();
			fallbackState = 1;
			throw new ZipException("failed to create ZipInputStream or"
					+ ex.getMessage());
		}
	}

	public InputStream getInputStream(String entryName) throws IOException {
		InputStream fin = openEntryStream(getEntry(entryName));
		return fin;
	}

	/**
	 * Throws before open; with entries present, a found entry gets the archive password and a
	 * missing name throws. Only an empty map gives null.
	 */
	public ZipEntry getEntry(String entryName) throws IOException {
		if (!opened) {
			throw new ZipException("Entry " + entryName + " open failed");
		}
		ZipEntry ze = null;
		if (!entries.isEmpty()) {
			ze = entries.get(entryName);
			if (ze != null) {
				applyPassword(ze);
				return ze;
			}
			if (opened) {
				throw new ZipException("Entry " + entryName + " is not found");
			}
		}
		return null;
	}

	private void writeEntry(ByteArrayOutputStream baos, ArchiveReader zin,
			ZipRecordHeader rh, ZipEntry entry, boolean fileData)
			throws IOException {
		writeEntry(baos, zin, rh, entry, fileData, false);
	}

	/**
	 * With baos, rereads the archive's local header (or copies one from the entry when
	 * headerOffset is -1), fills any zero or negative crc and size from the entry, and writes the
	 * header into baos. Without baos it only reads, following bit 3 to the data descriptor when
	 * the header holds zeros; needsRewrite uses that mode.
	 */
	private void writeEntry(ByteArrayOutputStream baos, ArchiveReader zin,
			ZipRecordHeader rh, ZipEntry entry, boolean fileData, boolean altEntry)
			throws IOException {
		long dataOffset = rh.headerOffset;
		if (dataOffset != -1) {
			zin.seek(dataOffset);
			rh.readHeader(zin);
		}
		if (baos != null) {
			if (rh.headerOffset == -1) {
				ZipRecordHeader.copyFrom(rh, entry);
			}
			if (rh.crc32 <= 0) {
				rh.crc32 = entry.getCrc();
			}
			if (rh.compressedSize <= 0) {
				rh.compressedSize = (int) entry.getCompressedSize();
			}
			if (rh.uncompressedSize <= 0) {
				rh.uncompressedSize = (int) entry.getUncompressedSize();
			}
			baos.reset();
			rh.writeLocalHeader(baos, fileData, altEntry);
		} else {
			boolean hasDataDescriptor = false;
			if (rh.crc32 == 0 && rh.compressedSize == 0
					&& rh.uncompressedSize == 0
					&& 8 == (rh.flags & 8)) {
				hasDataDescriptor = true;
			}
			if (hasDataDescriptor) {
				// The descriptor is found just past the compressed data.
				long descriptorOffset = rh.dataOffset + entry
						.getCompressedSize();
				zin.seek(descriptorOffset);
				rh.readHeader(zin);
			}
		}
	}

	/**
	 * Leaves the entry's own password untouched when none is set on the archive.
	 */
	private void applyPassword(ZipEntry entry) {
		if (entry != null && !password.equals("")) {
			entry.setPassword(password.toCharArray());
		}
	}

	/**
	 * Unknown names and errors are swallowed, so a failed comment change is silent.
	 */
	public synchronized void setComment(String entryName, String comment) {
		try {
			ZipEntry entry = getEntry(entryName);
			if (entry == null) {
				return;
			}
			entry.setComment(comment);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Read errors are printed and the partly filled header is returned; the reader is closed
	 * either way. headerOffset is set from the entry so openEntryStream can measure the gap to
	 * dataOffset.
	 */
	private ZipRecordHeader readLocalHeader(ZipEntry fileEntry)
			throws IOException {
		ZipRecordHeader rh = new ZipRecordHeader();
		ArchiveReader zin = openSource();
		try {
			long headerPosition = fileEntry.getHeaderOffset();
			zin.seek(headerPosition);
			rh.readHeader(zin);
			rh.headerOffset = headerPosition;
			if (rh.crc32 <= 0) {
				rh.crc32 = fileEntry.getCrc();
			}
			if (rh.compressedSize <= 0) {
				rh.compressedSize = (int) fileEntry.getCompressedSize();
			}
			if (rh.uncompressedSize <= 0) {
				rh.uncompressedSize = (int) fileEntry.getUncompressedSize();
			}
			rh.setPassword(fileEntry.getPassword());
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			closeSource(zin);
		}
		return rh;
	}

	public int getEntrySize(String entryName) throws IOException {
		int sz = 0;
		ZipEntry ze = getEntry(entryName);
		if (ze != null) {
			sz = (int) ze.getUncompressedSize();
		}
		return sz;
	}

	/**
	 * Any lookup failure, including calls before open, reads as false.
	 */
	public boolean entryExists(String entryName) {
		boolean hasEntry = false;
		try {
			ZipEntry ze = getEntry(entryName);
			if (ze != null) {
				hasEntry = true;
			}
		} catch (IOException ex) {
		}
		return hasEntry;
	}

	public long getEntryCrc(String entryName) throws IOException {
		ZipEntry ze = getEntry(entryName);
		long crc = 0;
		if (ze != null) {
			// The mask makes the crc unsigned: a stored -1 becomes 4294967295.
			crc = ze.getCrc() & 0xFFFFFFFFL;
		}
		return crc;
	}

	/**
	 * A name not in the map but ending in '/' is treated as a directory only if addDirectory finds
	 * entries under it, which also adds that directory entry.
	 */
	public boolean isDirectory(String entryName) throws IOException {
		ZipEntry ze = null;
		try {
			ze = getEntry(entryName);
		} catch (IOException ex) {
		}
		boolean isFolder = false;
		if (ze != null) {
			isFolder = ze.isDirectory();
		} else {
			isFolder = entryName.charAt(entryName.length() - 1) == '/';
			if (isFolder) {
				isFolder = addDirectory(entryName);
			}
		}
		return isFolder;
	}

	/**
	 * An existing name has its comment replaced; otherwise a new entry holding only the name and
	 * comment is added.
	 */
	public synchronized void addComment(String entryName, String comment) {
		try {
			if (hasEntry(entryName)) {
				setComment(entryName, comment);
				return;
			}
			ZipEntry entry = new ZipEntry();
			entry.setFileName(entryName);
			entry.setComment(comment);
			entries.put(entryName, entry);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns 9 after close and 5 with no entries, without touching the target file.
	 */
	public synchronized int save(String filename) throws IOException {
		if (state == 9) {
			return 9;
		}
		if (entries.isEmpty()) {
			return 5;
		}
		return saveTo(filename);
	}

	/**
	 * Only marks the entry; saveTo leaves deleted entries out of both local and central records.
	 */
	public synchronized void deleteEntry(String entryName) {
		if (!hasEntry(entryName)) {
			return;
		}
		try {
			ZipEntry entry = getEntry(entryName);
			if (entry != null) {
				entry.markDeleted();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets an alt name and keeps the original entry, so save writes the data under both names.
	 * With replace false, an existing new name stops the rename; a missing one throws inside
	 * getEntry, which is printed, and the rename goes ahead.
	 */
	public void renameEntry(String oldName, String rename, boolean replace) {
		try {
			ZipEntry entry = getEntry(oldName);
			if (entry == null) {
				return;
			}
			if (!replace) {
				try {
					if (getEntry(rename) != null) {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			entry.setAltName(rename);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * State 9 blocks later saves; open readers are closed and the entry map emptied.
	 */
	public synchronized void close() {
		state = 9;
		closeAllSources();
		entries.clear();
	}

	/**
	 * Reports a difference on any failure, or when the archive's crc differs from the entry's
	 * stored crc.
	 */
	private boolean needsRewrite(ArchiveReader zin, ZipRecordHeader rh,
			ZipEntry entry) {
		boolean differs = true;
		rh.reset();
		rh.headerOffset = entry.getHeaderOffset();
		try {
			writeEntry(null, zin, rh, entry, false, false);
			if (rh.crc32 == entry.getStoredCrc()) {
				differs = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return differs;
	}

	private void setAttributes(String name, ZipEntry.EntryAttributes attrs) {
		try {
			ZipEntry ze = getEntry(name);
			if (ze == null) {
				return;
			}
			ze.setAttributes(attrs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the low 32 bits little-endian: 0x12345678 becomes 78 56 34 12.
	 */
	void writeUInt32(ByteArrayOutputStream baos, long value)
			throws IOException {
		baos.write((int) (value & 255));
		baos.write(((int) (value >> 8) & 255));
		baos.write(((int) (value >> 16) & 255));
		baos.write(((int) (value >> 24) & 255));
	}

	/**
	 * Deflates the file in buffer-sized chunks, bounding each read by the length measured at the
	 * start; endEntry then writes the data descriptor and fills rh. A missing or empty file writes
	 * nothing and returns false.
	 */
	boolean copyFileData(ZipOutputStream zout, byte[] buf, ZipRecordHeader rh,
			String filename) throws IOException {
		boolean copied = false;
		File fileToCopy = new File(filename);
		if (fileToCopy.exists() && fileToCopy.length() != 0) {
			long dataTotalCopied;
			int dataLeft;
			FileInputStream fin = new FileInputStream(fileToCopy);
			long fileLength = fileToCopy.length();
			int length = 0;
			dataTotalCopied = 0;
			dataLeft = (int) Math.min(buf.length, fileLength);
			zout.startEntry();
			while ((length = fin.read(buf, 0, dataLeft)) > 0) {
				zout.writeData(buf, 0, length, ZipOutputStream.METHOD_DEFLATED);
				dataTotalCopied += length;
				dataLeft = (int) Math.min(buf.length, fileLength
						- dataTotalCopied);
			}
			copied = true;
			fin.close();
			zout.endEntry(rh);
		}
		return copied;
	}

	/**
	 * Copies exactly compressedSize raw bytes from dataOffset without recompressing; with a size
	 * of 0 the first read asks for 0 bytes and the loop ends.
	 */
	void copyEntryData(ZipOutputStream zout, ArchiveReader zin,
			ZipRecordHeader rh, byte[] buf, ByteArrayOutputStream baos)
			throws IOException {
		zin.seek(rh.dataOffset);
		long dataToCopy = rh.compressedSize;
		long dataTotalCopied = 0;
		int dataLeft = (int) Math.min(buf.length,
				dataToCopy - dataTotalCopied);
		int length = 0;
		while ((length = zin.read(buf, 0, dataLeft)) > 0) {
			zout.writeData(buf, 0, length, ZipOutputStream.METHOD_STORED);
			dataTotalCopied += length;
			dataLeft = (int) Math
					.min(buf.length, dataToCopy - dataTotalCopied);
		}
	}

	/**
	 * Drops the reader from tracking without closing it; closeSource does the closing.
	 */
	synchronized void removeSource(ArchiveReader source2) {
		if (openSources.contains(source2)) {
			openSources.remove(source2);
		}
	}

	synchronized void closeSource(ArchiveReader source2) {
		try {
			if (source2 != null) {
				source2.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike openSource, the reader is not recorded, so closeAllSources will not close it.
	 */
	synchronized ArchiveReader newSource() throws IOException {
		ArchiveReader source2 = null;
		source2 = new ArchiveReader(source);
		return source2;
	}

	synchronized ArchiveReader openSource() throws IOException {
		ArchiveReader source2 = null;
		source2 = new ArchiveReader(source);
		openSources.add(source2);
		return source2;
	}

	/**
	 * Polling empties the queue as each reader is closed; a reader that fails to close is printed
	 * and skipped.
	 */
	void closeAllSources() {
		for (ArchiveReader source2 = openSources.poll(); source2 != null; source2 = openSources
				.poll()) {
			try {
				source2.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		openSources.clear();
	}

}
