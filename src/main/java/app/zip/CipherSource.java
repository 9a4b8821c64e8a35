/*
 * Decrypts an encrypted entry's data as it is read from the ArchiveReader. The constructor must
 * run with the reader at the start of the entry's data. It consumes the encryption header (salt
 * and password verifier for AES, 12 bytes for ZipCrypto) and sets how many encrypted bytes follow.
 * Both read methods then pass each raw byte through decrypt, which steps either the three
 * ZipCrypto keys or an AES counter-mode keystream.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data of an encrypted entry as it is read from the archive: traditional PKWARE
 * encryption (ZipCrypto, encryption type 1) or WinZip AES (type 2: keys from PBKDF2-HMAC-SHA1, AES
 * in counter mode with a little-endian counter). Ends where the encrypted data ends, before the AES
 * authentication code.
 */
class CipherSource extends InputStream {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private final ArchiveReader source;
	private long remaining;
	// ZipCrypto
	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;
	// WinZip AES
	private Cipher aes;
	private final byte[] counter = new byte[16];
	private final byte[] keyStream = new byte[16];
	private int keyStreamPos = 16;

	CipherSource(ArchiveReader source, ZipRecordHeader header) throws IOException {
		this.source = source;
		char[] password = header.getPassword() == null ? new char[0] : header.getPassword();
		byte[] pwd = new String(password).getBytes(StandardCharsets.UTF_8);
		if (header.encryptionType == 2) {
			// Strength 1, 2 or 3 gives a 16-, 24- or 32-byte AES key, and the salt is half that:
			// 8, 12 or 16 bytes.
			int keyLength = 8 + 8 * header.aesExtra.getAesStrength();
			byte[] salt = source.readBytes(keyLength / 2);
			byte[] verifier = source.readBytes(2);
			// Leaves out the salt, the 2-byte verifier and the 10-byte authentication code; with
			// strength 3 and 100 stored bytes, 100 - 16 - 2 - 10 = 72 bytes are decrypted.
			remaining = header.compressedSize - salt.length - 2 - 10;
			try {
				// PBEKeySpec hands the password on as UTF-8 bytes.
				PBEKeySpec spec = new PBEKeySpec(password, salt, 1000, (2 * keyLength + 2) * 8);
				byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
				// The derived bytes are the AES key, then keyLength more bytes, then two verifier
				// bytes; with strength 3 that is 66 bytes, and keys[64] and keys[65] must match
				// the stored verifier.
				if (keys[2 * keyLength] != verifier[0] || keys[2 * keyLength + 1] != verifier[1]) {
					throw new ZipException("Wrong password");
				}
				aes = Cipher.getInstance("AES/ECB/NoPadding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, keyLength, "AES"));
			} catch (GeneralSecurityException ex) {
				throw new ZipException(ex.getMessage());
			}
		} else {
			for (byte b : pwd) {
				updateKeys(b & 0xff);
			}
			remaining = header.compressedSize - 12;
			// The 12 header bytes are decrypted only so that the keys advance past them; their
			// plaintext is dropped.
			byte[] head = source.readBytes(12);
			for (byte b : head) {
				decrypt(b & 0xff);
			}
		}
	}

	private void updateKeys(int plain) {
		key0 = crc32(key0, plain);
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, key1 >>> 24);
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	private int decrypt(int c) throws IOException {
		if (aes == null) {
			int temp = (key2 | 2) & 0xffff;
			int plain = (c ^ (temp * (temp ^ 1)) >>> 8) & 0xff;
			// The keys move on with the plaintext byte, so every byte must pass through decrypt
			// exactly once and in stream order.
			updateKeys(plain);
			return plain;
		}
		if (keyStreamPos == 16) {
			// Before each block, adds one to the little-endian counter, carrying into higher
			// bytes, so the first block uses counter value 1.
			for (int i = 0; ++counter[i] == 0 && i < 15; i++) {
			}
			try {
				aes.doFinal(counter, 0, 16, keyStream, 0);
			} catch (GeneralSecurityException ex) {
				throw new ZipException(ex.getMessage());
			}
			keyStreamPos = 0;
		}
		return (c ^ keyStream[keyStreamPos++]) & 0xff;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int c = source.read();
		if (c < 0) {
			return -1;
		}
		remaining--;
		return decrypt(c);
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// Asks for no more than what remains; a -1 from the source is passed on and leaves
		// remaining unchanged.
		int n = source.read(buf, off, (int) Math.min(len, remaining));
		for (int i = 0; i < n; i++) {
			buf[off + i] = (byte) decrypt(buf[off + i] & 0xff);
		}
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}
}
