package com.tencent.tbs.license;

/** The licence SDK's kinds of licence, named in LicenseManagerConfig. */
public final class LicenseSDK {
	public enum LicenseType {
		OFFLINE, ONLINE
	}

	/**
	 * Holds only the enum and is never instantiated.
	 */
	private LicenseSDK() {
	}
}
