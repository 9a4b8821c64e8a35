/*
 * Posts a JSON body naming the config, the app's package and a device hash to the request or
 * update URL; LicenseHttpClient sends it on a background thread. handleResponse turns an answer
 * into a result: a status other than 200, or an unreadable body, goes to the matching callback's
 * onError; otherwise a fresh LicenseLocalManager checks the text, which is saved and reported only
 * if the check passes.
 */
package com.tencent.tbs.license.manager.impl;

import android.content.Context;

import com.tencent.mtt.external.reader.utils.FileUtils2;
import com.tencent.tbs.license.LicenseCallBack;
import com.tencent.tbs.license.LicenseManagerConfig;
import com.tencent.tbs.license.utils.LicenseHttpClient;
import com.tencent.tbs.license.utils.LicenseLogContext;
import com.tencent.tbs.license.utils.common.DeviceUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the licence server (URLs from the config's URL manager) for this device's licence. The answer is licence
 * text: it is checked by LicenseLocalManager and, once it passes, kept as the licence file. A failed first request
 * leaves state 1001 (FirstRequestCallback), a failed update state 1031 (UpdateCallback).
 */
public class OnlineLicenseManager {
	public final Context context;
	public final LicenseManagerConfig config;
	public final LicenseLogContext logContext;
	public LicenseCallBack callBack;
	/**
	 * Volatile so a value set on the request thread is seen by other threads without locking.
	 */
	private volatile int state;

	public OnlineLicenseManager(Context context, LicenseManagerConfig config) {
		this.context = context;
		this.config = config;
		this.logContext = new LicenseLogContext(config.getLogClient(), "[" + config.getName() + "] ");
	}

	public void setCallBack(LicenseCallBack callBack) {
		this.callBack = callBack;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** The first licence request. */
	public void authenticate() {
		LicenseHttpClient.post(config.getURLManager().getRequestUrl(), requestBody(), new FirstRequestCallback(this));
	}

	/** Renews the licence. */
	public void update() {
		LicenseHttpClient.post(config.getURLManager().getUpdateUrl(), requestBody(), new UpdateCallback(this));
	}

	private byte[] requestBody() {
		try {
			JSONObject body = new JSONObject();
			body.put("name", config.getName());
			body.put("packageName", context.getPackageName());
			body.put("deviceHash", DeviceUtils2.getDeviceHash(context, config));
			return body.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			// The keys are literals, so the checked exception is rethrown unchecked and callers
			// need no handler.
			throw new IllegalStateException(e);
		}
	}

	public static void handleResponse(final OnlineLicenseManager owner, boolean isUpdate, int status, InputStream in) {
		// Chosen by isUpdate, so every failure below takes the first-request or the update error
		// path.
		final LicenseHttpClient.ResponseListener listener =
				isUpdate ? new UpdateCallback(owner) : new FirstRequestCallback(owner);
		// Even another 2xx status counts as a failure, and the body is then never read.
		if (status != HttpURLConnection.HTTP_OK) {
			listener.onError(status, "license server refused the request");
			return;
		}
		final String text;
		try {
			text = FileUtils2.readString(in, FileUtils2.utf8Charset);
		} catch (Exception e) {
			listener.onError(-1, e.toString());
			return;
		}
		final LicenseLocalManager checker = new LicenseLocalManager(owner.context, owner.config);
		// The text is handed over and the callback set before authenticate, which reports to that
		// callback.
		checker.init(text);
		checker.setCallBack(new LicenseCallBack() {
			@Override
			public void onSuccess() {
				try {
					// Written only after the check passes, so a rejected answer never reaches the
					// licence file; a failed write goes to onError instead of onSuccess.
					FileUtils2.writeStringToFile(text, FileUtils2.utf8Charset, checker.licenseParser.getLicenseFile());
				} catch (Exception e) {
					listener.onError(-1, e.toString());
					return;
				}
				// With no owner callback set, success is silent.
				if (owner.callBack != null)
					owner.callBack.onSuccess();
			}

			@Override
			public void onError(int errorCode, String message) {
				listener.onError(errorCode, message);
			}
		});
		checker.authenticate();
	}
}
