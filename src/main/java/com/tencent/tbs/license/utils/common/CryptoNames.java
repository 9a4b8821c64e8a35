package com.tencent.tbs.license.utils.common;

/**
 * The names of the licence's public-key and signature algorithms. The code keeps them out of sight and their
 * values are not in this tree; they are left empty here (no name is written or decoded), so a licence check
 * stops at its signature step (error 203).
 */
public final class CryptoNames {
	public static final char[] keyAlgorithm = {};
	public static final char[] signatureAlgorithm = {};

	/**
	 * Holds constants only and is never instantiated.
	 */
	private CryptoNames() {
	}
}
