package com.tencent.tbs.license.config;

/**
 * Gives the licence server's URLs. The app that uses the licence SDK hands it in through LicenseManagerConfig;
 * no server address is written in this tree.
 */
public abstract class AbstractURLManager {
	/** URL of the first licence request. */
	public abstract String getRequestUrl();

	/** URL of the licence update. */
	public abstract String getUpdateUrl();
}
