package com.tencent.tbs.license.utils.common;

/**
 * The names of the licence payload's key algorithm and cipher transformation. The code keeps them out of sight
 * and their values are not in this tree; they are left empty here (no name is written or decoded).
 */
public final class CipherNames {
	public static final char[] keyAlgorithm = {};
	public static final char[] transformation = {};

	/**
	 * Holds constants only and is never instantiated.
	 */
	private CipherNames() {
	}
}
