// Stand-in for the TBS base module's PublicSettingManager: the host's public settings, kept in the
// app's SharedPreferences file "tbs_public_settings".
package com.tencent.tbs.common.settings;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

public final class PublicSettingManager {
    private static final PublicSettingManager INSTANCE = new PublicSettingManager();

    public static PublicSettingManager getInstance() {
        return INSTANCE;
    }

    private PublicSettingManager() {
    }

    /** The setting's text, or null when it is not set. */
    public String getTBSGeneralFeatureSwitchString(String key) {
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("tbs_public_settings", Context.MODE_PRIVATE).getString(key, null);
    }
}
