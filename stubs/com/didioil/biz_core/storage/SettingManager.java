package com.didioil.biz_core.storage;

import android.content.Context;

import com.didioil.biz_core.utils.UIUtils;

/**
 * Stand-in for the business-core library's settings (stubs/, see README): the settings are kept
 * in the app's "setting_manager" shared preferences.
 */
public final class SettingManager {

    private static final SettingManager INSTANCE = new SettingManager();

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    /** Remembers that the user refused a permission the app asked for. */
    public void setRefusePermission(boolean refused) {
        UIUtils.getApp().getSharedPreferences("setting_manager", Context.MODE_PRIVATE)
                .edit().putBoolean("refuse_permission", refused).apply();
    }
}
