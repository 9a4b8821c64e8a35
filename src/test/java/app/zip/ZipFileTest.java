/*
 * Tests app.zip.ZipFile against archives built here: archives written with java.util.zip, the same
 * archives cut off before their central directory or with a damaged central header, a one-entry
 * ZipCrypto archive assembled byte by byte, and a bundled WinZip AES resource. Each test
 * constructs a ZipFile on a path and calls open() before anything else, then checks entry names,
 * streamed contents and metadata. The password tests call setPassword between open and
 * getInputStream and then check getStatus values. The save test reads the rewritten archive back
 * with java.util.zip.
 */
package app.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipFileTest {

	/**
	 * TemporaryFolder gives each test a fresh folder that is removed afterwards; javaZip uses the
	 * fixed name "in.zip", so it can be called only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 200 copies of a 14-byte line make 2800 highly repetitive bytes, which deflate compresses
	 * well.
	 */
	private static final byte[] TEXT = String.join("", Collections.nCopies(200, "deflated line\n"))
			.getBytes(StandardCharsets.UTF_8);
	/**
	 * Filled from the fixed seed 7, so every run writes the same 3000 hard-to-compress bytes.
	 */
	private static final byte[] BIN = new byte[3000];
	/**
	 * An extra-field record: two id bytes, a two-byte little-endian length of 4, then four data
	 * bytes.
	 */
	private static final byte[] EXTRA = { (byte) 0xfe, (byte) 0xca, 4, 0, 1, 2, 3, 4 };
	static {
		new Random(7).nextBytes(BIN);
	}

	/** b.bin stored with an extra field, d/ a directory, a.txt deflated (sizes in a data descriptor). */
	private File javaZip() throws IOException {
		File f = tmp.newFile("in.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
			java.util.zip.ZipEntry b = new java.util.zip.ZipEntry("b.bin");
			// A STORED entry must have its size and CRC set before putNextEntry, so b.bin carries
			// them in its local header instead of a data descriptor.
			b.setMethod(java.util.zip.ZipEntry.STORED);
			b.setSize(BIN.length);
			b.setCrc(crc(BIN));
			b.setTime(1600000000000L);
			b.setExtra(EXTRA);
			out.putNextEntry(b);
			out.write(BIN);
			out.putNextEntry(new java.util.zip.ZipEntry("d/"));
			// Left at the default DEFLATED method with no sizes, so ZipOutputStream writes the CRC
			// and sizes in a data descriptor after the compressed data.
			java.util.zip.ZipEntry a = new java.util.zip.ZipEntry("a.txt");
			a.setTime(1500000000000L);
			out.putNextEntry(a);
			out.write(TEXT);
		}
		return f;
	}

	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/**
	 * Closes the stream after reading it; the descriptor count check relies on that close.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream s = in) {
			return s.readAllBytes();
		}
	}

	private static List<String> names(ZipFile zip) {
		List<String> names = new ArrayList<>();
		for (ZipEntry e : zip.getEntries()) {
			names.add(e.getName());
		}
		return names;
	}

	@Test
	public void readsEntriesBackByteForByte() throws Exception {
		ZipFile zip = new ZipFile(javaZip().getPath());
		assertEquals(8, zip.open());
		assertEquals(0, zip.getStatus(0));
		// The expected names follow the order in which the entries were written.
		assertEquals(Arrays.asList("b.bin", "d/", "a.txt"), names(zip));
		assertArrayEquals(TEXT, readAll(zip.getInputStream("a.txt")));
		assertArrayEquals(BIN, readAll(zip.getInputStream("b.bin")));
		assertEquals(crc(TEXT), zip.getEntryCrc("a.txt"));
		assertEquals(TEXT.length, zip.getEntrySize("a.txt"));
		assertTrue(zip.isDirectory("d/"));
		// a closed entry stream lets go of the archive's file (Linux lists the open ones)
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			readAll(zip.getInputStream("a.txt"));
		}
		// If each of the 20 closed streams kept a descriptor open, the count would rise by at
		// least 20.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
		zip.close();
	}

	/** The archive cut off where its central directory begins. */
	private File cutOff(File zip) throws IOException {
		byte[] whole = Files.readAllBytes(zip.toPath());
		// Java writes no archive comment, so the end record is the last 22 bytes, and its 4-byte
		// central directory offset sits 6 bytes from the end, just before the 2-byte comment
		// length.
		int centralDirOffset = ByteBuffer.wrap(whole, whole.length - 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		File cut = tmp.newFile();
		Files.write(cut.toPath(), Arrays.copyOf(whole, centralDirOffset));
		return cut;
	}

	@Test
	public void centralDirectoryCutOffIsReadThroughLocalHeaders() throws Exception {
		ZipFile zip = new ZipFile(cutOff(javaZip()).getPath());
		// With no central directory left, the entries must be found by walking the local headers
		// from the start of the file.
		assertEquals(8, zip.open());
		assertEquals(Arrays.asList("b.bin", "d/", "a.txt"), names(zip));
		assertArrayEquals(TEXT, readAll(zip.getInputStream("a.txt")));
		assertArrayEquals(BIN, readAll(zip.getInputStream("b.bin")));
	}

	/** A damaged central header after the first is skipped: the entries around it are read. */
	@Test
	public void aDamagedSecondCentralHeaderIsSkippedToTheNext() throws Exception {
		byte[] whole = Files.readAllBytes(javaZip().toPath());
		// Adding 4 skips the first central header's signature, so the scan stops at the second
		// "PK" 1 signature, the one for d/; zeroing its 'P' breaks only that header.
		int at = ByteBuffer.wrap(whole, whole.length - 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() + 4;
		while (whole[at] != 'P' || whole[at + 1] != 'K' || whole[at + 2] != 1) at++;
		whole[at] = 0;
		File damaged = tmp.newFile();
		Files.write(damaged.toPath(), whole);
		ZipFile zip = new ZipFile(damaged.getPath());
		assertEquals(8, zip.open());
		assertEquals(Arrays.asList("b.bin", "a.txt"), names(zip));
		assertArrayEquals(TEXT, readAll(zip.getInputStream("a.txt")));
	}

	/**
	 * Sizes and CRC are known up front, so these entries are written with no data descriptor.
	 */
	private static void stored(java.util.zip.ZipOutputStream out, String name, byte[] data) throws IOException {
		java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(name);
		e.setMethod(java.util.zip.ZipEntry.STORED);
		e.setSize(data.length);
		e.setCrc(crc(data));
		out.putNextEntry(e);
		out.write(data);
	}

	/** An empty file and a folder as python and Info-ZIP write them (stored, no data descriptor); a short archive. */
	@Test
	public void cutOffArchiveWithEmptyEntriesAndOneOf200Bytes() throws Exception {
		File f = tmp.newFile();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
			out.write(TEXT);
			stored(out, "empty.txt", new byte[0]);
			stored(out, "e/", new byte[0]);
			stored(out, "b.bin", BIN);
		}
		ZipFile zip = new ZipFile(cutOff(f).getPath());
		assertEquals(8, zip.open());
		assertEquals(Arrays.asList("a.txt", "empty.txt", "e/", "b.bin"), names(zip));
		assertArrayEquals(BIN, readAll(zip.getInputStream("b.bin")));

		f = tmp.newFile();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
			// A 30-byte local header, the 5-byte name "s.txt" and 165 data bytes put the central
			// directory at exactly offset 200, as the next assertion checks.
			stored(out, "s.txt", Arrays.copyOf(BIN, 200 - 30 - 5));
		}
		File cut = cutOff(f);
		assertEquals(200, cut.length());
		zip = new ZipFile(cut.getPath());
		assertEquals(8, zip.open());
		assertArrayEquals(Arrays.copyOf(BIN, 165), readAll(zip.getInputStream("s.txt")));
	}

	/** 248 bytes deflate to 253, so the data descriptor's signature spans the 256-byte chunks searched. */
	@Test
	public void cutOffArchiveWithADescriptorAcrossTheSearchChunks() throws Exception {
		File f = tmp.newFile();
		// Counting from the start of the entry data, the 253 deflated bytes put the descriptor
		// signature at bytes 253 to 256, across the first 256-byte boundary.
		byte[] data = Arrays.copyOf(BIN, 248);
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new java.util.zip.ZipEntry("r.bin"));
			out.write(data);
		}
		ZipFile zip = new ZipFile(cutOff(f).getPath());
		assertEquals(8, zip.open());
		assertArrayEquals(data, readAll(zip.getInputStream("r.bin")));
	}

	@Test
	public void deleteRenameAndSaveToABareFileNameGiveAnArchiveJavaReads() throws Exception {
		ZipFile zip = new ZipFile(javaZip().getPath());
		zip.open();
		zip.deleteEntry("a.txt");
		zip.renameEntry("b.bin", "c.bin", false);
		// A bare name with no directory resolves against the working directory; the finally block
		// deletes the file whether or not the asserts pass.
		File out = new File("ZipFileTest-" + System.nanoTime() + ".zip");
		try {
			assertEquals(0, zip.save(out.getName()));
			try (java.util.zip.ZipFile saved = new java.util.zip.ZipFile(out)) {
				List<String> names = new ArrayList<>();
				saved.stream().forEach(e -> names.add(e.getName()));
				// Renaming writes a copy under the new name; the old name stays unless it is deleted.
				assertEquals(Arrays.asList("b.bin", "d/", "c.bin"), names);
				assertArrayEquals(BIN, readAll(saved.getInputStream(saved.getEntry("c.bin"))));
				assertArrayEquals(BIN, readAll(saved.getInputStream(saved.getEntry("b.bin"))));
				// The modification time and the extra field carry over to both the original entry
				// and the renamed copy.
				assertEquals(1600000000000L, saved.getEntry("c.bin").getTime());
				assertEquals(1600000000000L, saved.getEntry("b.bin").getTime());
				assertArrayEquals(EXTRA, saved.getEntry("b.bin").getExtra());
			}
		} finally {
			out.delete();
		}
	}

	// --- one stored entry encrypted with ZipCrypto, written byte by byte ---

	private static int crcByte(int crc, int b) {
		crc ^= b & 0xff;
		for (int k = 0; k < 8; k++) {
			crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
		}
		return crc;
	}

	/**
	 * Encrypts with the traditional PKWARE scheme: the three keys start at the standard constants
	 * and absorb the password, then a 12-byte header and the plain text are each XORed with a
	 * keystream byte, and every key update uses the plain byte.
	 */
	private static byte[] zipCrypto(String password, byte[] plain, long crc) {
		int[] key = { 0x12345678, 0x23456789, 0x34567890 };
		byte[] head = new byte[12];
		new Random(3).nextBytes(head);
		// The last header byte is the CRC's top byte, which a reader compares after decrypting the
		// header to test the password.
		head[11] = (byte) (crc >>> 24);
		byte[] in = new byte[12 + plain.length];
		System.arraycopy(head, 0, in, 0, 12);
		System.arraycopy(plain, 0, in, 12, plain.length);
		byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[in.length];
		// Negative indexes walk the password bytes; they only advance the keys and produce no
		// output.
		for (int i = -pwd.length; i < in.length; i++) {
			int p = (i < 0 ? pwd[pwd.length + i] : in[i]) & 0xff;
			if (i >= 0) {
				// The keystream byte is bits 8 to 15 of t*(t^1), where t is the low 16 bits of
				// key[2] with bit 1 set; the byte cast drops the higher bits.
				int t = (key[2] | 2) & 0xffff;
				out[i] = (byte) (p ^ (t * (t ^ 1)) >>> 8);
			}
			key[0] = crcByte(key[0], p);
			key[1] = (key[1] + (key[0] & 0xff)) * 134775813 + 1;
			key[2] = crcByte(key[2], key[1] >>> 24);
		}
		return out;
	}

	/** A one-entry archive: local header, data, central header, end record. */
	private File rawZip(String name, int flags, int method, long crc, byte[] data, int size) throws IOException {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(30 + 46 + 2 * n.length + data.length + 22).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x04034b50).putShort((short) 20).putShort((short) flags).putShort((short) method).putInt(0)
				.putInt((int) crc).putInt(data.length).putInt(size).putShort((short) n.length).putShort((short) 0)
				.put(n).put(data);
		int cd = b.position();
		b.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) flags)
				.putShort((short) method).putInt(0).putInt((int) crc).putInt(data.length).putInt(size)
				.putShort((short) n.length).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(0)
				.put(n);
		// After the signature, putInt(0) fills both two-byte disk numbers; one entry is recorded
		// on this disk and in total.
		b.putInt(0x06054b50).putInt(0).putShort((short) 1).putShort((short) 1).putInt(46 + n.length)
				.putInt(cd).putShort((short) 0);
		File f = tmp.newFile();
		Files.write(f.toPath(), b.array());
		return f;
	}

	@Test
	public void zipCryptoEntryOpensWithItsPasswordAndAWrongOneSetsState1() throws Exception {
		byte[] plain = "the secret text".getBytes(StandardCharsets.UTF_8);
		long crc = crc(plain);
		// Flag bit 1 marks the entry as encrypted and method 0 means stored, so the compressed
		// size is the plain length plus the 12 header bytes.
		File f = rawZip("s.txt", 1, 0, crc, zipCrypto("right", plain, crc), plain.length);

		ZipFile zip = new ZipFile(f.getPath());
		zip.open();
		zip.setPassword("right");
		assertArrayEquals(plain, readAll(zip.getInputStream("s.txt")));
		assertEquals(2, zip.getStatus(1));

		zip = new ZipFile(f.getPath());
		zip.open();
		zip.setPassword("wrong");
		try {
			// The try covers both opening and reading the stream, so the test passes whether the
			// wrong password is caught at open or while reading.
			readAll(zip.getInputStream("s.txt"));
			fail("a wrong password was taken");
		} catch (ZipException expected) {
			assertEquals(1, zip.getStatus(0));
		}
	}

	/** aes256.zip, made by 7-Zip with the password "secret": one deflated entry in WinZip AES-256. */
	@Test
	public void winZipAesEntryOpensWithItsPasswordOnly() throws Exception {
		File f = tmp.newFile("aes256.zip");
		// The resource is looked up next to this class on the classpath, in the app/zip package
		// directory.
		try (InputStream in = getClass().getResourceAsStream("aes256.zip")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZipFile zip = new ZipFile(f.getPath());
		zip.open();
		zip.setPassword("secret");
		String text = String.join("", Collections.nCopies(6, "Deflated by 7-Zip, then encrypted with WinZip AES-256. "));
		assertEquals(text + "\n", new String(readAll(zip.getInputStream("aes.txt")), StandardCharsets.UTF_8));

		zip = new ZipFile(f.getPath());
		zip.open();
		zip.setPassword("wrong");
		try {
			// Only getInputStream sits inside the try, so for AES the wrong password must be
			// caught when the stream is opened.
			zip.getInputStream("aes.txt");
			fail("a wrong password was taken");
		} catch (ZipException expected) {
			assertEquals(1, zip.getStatus(1));
		}
	}
}
