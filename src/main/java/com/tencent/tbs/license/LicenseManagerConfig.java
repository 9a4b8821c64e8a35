/*
 * Holds a license manager's identity: a name, license type and URL manager, all required and
 * final. It also holds two optional settable fields, an external root directory and a log client,
 * which stay null until they are set.
 */
package com.tencent.tbs.license;

import android.text.TextUtils;

import com.tencent.tbs.license.config.AbstractURLManager;
import com.tencent.tbs.license.utils.LogClient;

public class LicenseManagerConfig {
	public final String name;
	public final LicenseSDK.LicenseType licenseType;
	public final AbstractURLManager urlManager;
	public String externalRootDir = null;
	public LogClient logClient = null;

	public LicenseManagerConfig(String name, LicenseSDK.LicenseType licenseType, AbstractURLManager urlManager) {
		// Throws IllegalArgumentException for an empty or null name, or a null type or URL
		// manager, so the three final getters never return null.
		if (TextUtils.isEmpty(name) || licenseType == null || urlManager == null)
			throw new IllegalArgumentException("params have empty value.");
		this.name = name;
		this.licenseType = licenseType;
		this.urlManager = urlManager;
	}

	public String getExternalRootDir() {
		return externalRootDir;
	}

	public LicenseSDK.LicenseType getLicenseType() {
		return licenseType;
	}

	public LogClient getLogClient() {
		return logClient;
	}

	public String getName() {
		return name;
	}

	public AbstractURLManager getURLManager() {
		return urlManager;
	}

	public void setExternalRootDir(String externalRootDir) {
		this.externalRootDir = externalRootDir;
	}

	public void setLogClient(LogClient logClient) {
		this.logClient = logClient;
	}
}
