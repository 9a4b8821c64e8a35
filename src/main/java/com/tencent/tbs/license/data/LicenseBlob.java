/*
 * Holds the four byte sections that LicenseParser.parseBlob splits a license into.
 */
package com.tencent.tbs.license.data;

public final class LicenseBlob {
	public byte[] publicKey;
	public byte[] aesKey;
	public byte[] payload;
	public byte[] signature;
}
