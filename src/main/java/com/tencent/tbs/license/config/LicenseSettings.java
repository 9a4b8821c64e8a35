/*
 * Opens a multi-process SharedPreferences file named after the given name plus "_lc_settings" and
 * keeps one editor for it. The static create factory just calls the constructor.
 */
package com.tencent.tbs.license.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class LicenseSettings {
	public final SharedPreferences.Editor editor;
	public SharedPreferences preferences = null;;

	public LicenseSettings(Context context, String name) {
		preferences = context.getSharedPreferences(name + "_lc_settings", Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();
	}

	public static LicenseSettings create(Context context, String name) {
		LicenseSettings settings = new LicenseSettings(context, name);
		return settings;
	}
}
