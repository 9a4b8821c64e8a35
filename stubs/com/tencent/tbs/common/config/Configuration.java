// Stand-in for the TBS base module's Configuration: switches kept in the app's SharedPreferences
// file "tbs_configuration" ("debug_miniqb", and "file_reader_menu_<type>", on unless set off).
package com.tencent.tbs.common.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class Configuration {
    private final SharedPreferences prefs;

    /** A view of the settings of context's app; it holds no state of its own. */
    public static Configuration getInstance(Context context) {
        return new Configuration(context);
    }

    private Configuration(Context context) {
        prefs = context.getSharedPreferences("tbs_configuration", Context.MODE_PRIVATE);
    }

    public boolean isDebugMiniQB() {
        return prefs.getBoolean("debug_miniqb", false);
    }

    public boolean isFileReaderMenuEnabled(int menuType) {
        return prefs.getBoolean("file_reader_menu_" + menuType, true);
    }
}
