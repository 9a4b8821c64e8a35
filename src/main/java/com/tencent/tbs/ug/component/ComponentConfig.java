/*
 * Reads string settings for the component from a private SharedPreferences file, through one
 * shared instance and the app context held by ContextHolder.
 */
package com.tencent.tbs.ug.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;

/**
 * The component's settings, kept in the SharedPreferences file "tbs_ug_component" of the app.
 */
public final class ComponentConfig {
    private static final ComponentConfig INSTANCE = new ComponentConfig();

    public static ComponentConfig getInstance() {
        return INSTANCE;
    }

    private ComponentConfig() {
    }

    public String getString(String key, String defValue) {
        Context context = ContextHolder.getAppContext();
        // Until an app context is set, every lookup returns the default without touching storage.
        if (context == null) {
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences("tbs_ug_component", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
}
