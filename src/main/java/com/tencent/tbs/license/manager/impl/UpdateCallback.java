/*
 * Handles a license update request for an OnlineLicenseManager: responses go to handleResponse
 * with the update flag true, and errors set state 1031. Unlike FirstRequestCallback, onError only
 * logs and does not notify the owner's LicenseCallBack.
 */
package com.tencent.tbs.license.manager.impl;

import com.tencent.tbs.license.utils.LicenseHttpClient;
import com.tencent.tbs.license.utils.LicenseLogContext;
import com.tencent.tbs.license.utils.LogClient;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public final class UpdateCallback implements LicenseHttpClient.ResponseListener {
	public final OnlineLicenseManager owner;

	public UpdateCallback(OnlineLicenseManager licenseOnlineManager) {
		owner = licenseOnlineManager;
	}

	@Override
	public final void onError(int errorCode, String description) {
		owner.setState(1031);
		LicenseLogContext logContext = owner.logContext;
		String message = "update license error, errorCode = " + errorCode + " ,description = " + description;
		// Logging is skipped when the log context has no client.
		LogClient logClient = logContext.logClient;
		if (logClient != null) {
			logClient.e("LicenseOnlineManager", logContext.prefix + message);
		}
	}

	@Override
	public final void onResponse(int statusCode, Map<String, List<String>> headers,
			InputStream in) {
		OnlineLicenseManager.handleResponse(owner, true, statusCode, in);
	}
}
