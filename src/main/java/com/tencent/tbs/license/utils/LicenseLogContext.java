package com.tencent.tbs.license.utils;

/** The log client of one licence manager and the prefix put before its messages. */
public final class LicenseLogContext {
	public final LogClient logClient;
	/**
	 * Put before each message, for example "[name] " from OnlineLicenseManager.
	 */
	public final String prefix;

	public LicenseLogContext(LogClient logClient, String prefix) {
		this.logClient = logClient;
		this.prefix = prefix;
	}
}
