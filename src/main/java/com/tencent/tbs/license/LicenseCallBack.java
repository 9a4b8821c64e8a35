package com.tencent.tbs.license;

/** Receives the result of a licence check or licence request. */
public interface LicenseCallBack {
	void onSuccess();

	/**
	 * The code and message come from whichever step of the check failed.
	 */
	void onError(int errorCode, String message);
}
