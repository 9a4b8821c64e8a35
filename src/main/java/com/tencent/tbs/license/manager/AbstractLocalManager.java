/*
 * Base for the licence managers that check a licence on the device: the constructor builds one
 * LicenseParser from the same context and config, and a subclass takes licence text through init
 * before authenticate reports the outcome.
 */
package com.tencent.tbs.license.manager;

import android.content.Context;

import com.tencent.tbs.license.LicenseCallBack;
import com.tencent.tbs.license.LicenseManagerConfig;
import com.tencent.tbs.license.utils.LicenseParser;

/** Base of the licence managers that check a licence on the device; results go to {@link #callBack}. */
public abstract class AbstractLocalManager {
	public enum LicenseEnv {
		FORMAL, TRIAL
	}

	public final Context context;
	public final LicenseManagerConfig config;
	public final LicenseParser licenseParser;
	/**
	 * Null until setCallBack is called.
	 */
	public LicenseCallBack callBack;
	public String defaultLicenseKey;

	public AbstractLocalManager(Context context, LicenseManagerConfig config) {
		this.context = context;
		this.config = config;
		this.licenseParser = new LicenseParser(context, config);
	}

	public void setCallBack(LicenseCallBack callBack) {
		this.callBack = callBack;
	}

	public abstract LicenseEnv getLicenseEnv();

	public abstract void init(String text);

	public abstract void setDefaultLicenseKey(String key);

	public abstract void authenticate();
}
