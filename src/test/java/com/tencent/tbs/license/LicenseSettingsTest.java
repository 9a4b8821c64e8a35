/*
 * Stores a long through one LicenseSettings for "demo" and reads it back through a second one and
 * directly from SharedPreferences. This shows the values live in the private preferences file
 * "demo_lc_settings", named after the licence.
 */
package com.tencent.tbs.license;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.tbs.license.config.LicenseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseSettingsTest {
	@Test
	public void keepsAValueInThePreferencesNamedAfterTheLicense() {
		Context context = RuntimeEnvironment.getApplication();
		LicenseSettings.create(context, "demo").editor.putLong("checkTime", 42L).commit();

		assertEquals(42L, LicenseSettings.create(context, "demo").preferences.getLong("checkTime", 0));
		assertEquals(42L, context.getSharedPreferences("demo_lc_settings", Context.MODE_PRIVATE).getLong("checkTime", 0));
	}
}
