package com.tencent.tbs.license.utils;

/** The app's log sink for the licence SDK (LicenseManagerConfig.logClient). */
public interface LogClient {
	/**
	 * This is the only level the licence SDK passes to the app.
	 */
	void e(String tag, String msg);
}
