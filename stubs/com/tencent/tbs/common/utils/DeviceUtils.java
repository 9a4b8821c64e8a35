// Stand-in for the TBS base module's DeviceUtils. QIMEI is a device id that the maker's analytics
// service hands out; this stand-in answers with the Android ID, the device id the system gives.
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.mtt.ContextHolder;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getAndroidId() {
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getQIMEI() {
        return getAndroidId();
    }

    /** The IMEI, or "" when the app may not read it. */
    @SuppressWarnings("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
