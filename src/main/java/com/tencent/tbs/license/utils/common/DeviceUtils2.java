package com.tencent.tbs.license.utils.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.tbs.license.LicenseManagerConfig;

public final class DeviceUtils2 {
	private DeviceUtils2() {
	}

	/** The hash that binds a licence to this device: the Android ID, the model and the licence name. */
	public static int getDeviceHash(Context context, LicenseManagerConfig config) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// String.hashCode is fixed by the Java spec, so the same inputs give the same int on every
		// run; a null Android ID enters the string as "null".
		return (androidId + "/" + Build.MODEL + "/" + config.getName()).hashCode();
	}
}
