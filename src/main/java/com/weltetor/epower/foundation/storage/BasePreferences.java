/*
 * Wraps one SharedPreferences file per subclass, opened in the constructor, with typed get and put
 * calls. Every put, remove and clear goes through one shared editor and is applied at once, so a
 * later get on the same instance already sees the new value while the disk write finishes in the
 * background.
 */
package com.weltetor.epower.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltetor.epower.foundation.BaseApplication;

/**
 * 系统SharedPreferences基类
 *
 */
public abstract class BasePreferences {

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    /**
     * BaseApplication's context must be available before any subclass is built. When getSpName
     * returns null or empty, the file is named after the subclass, e.g. a subclass UserPrefs
     * returning "" stores its data in a file called UserPrefs.
     */
    public BasePreferences() {
        Context context = BaseApplication.getAppContext();
        String name = getSpName();
        this.mPref = context.getSharedPreferences(TextUtils.isEmpty(name) ? getClass().getSimpleName() : name, Context.MODE_PRIVATE);
        this.mEditor = this.mPref.edit();
    }

    protected abstract String getSpName();

    /**
     * apply updates memory at once and writes to disk asynchronously, so callers get no success
     * result.
     */
    private void commit() {
        this.mEditor.apply();
    }

    public boolean has(String key) {
        return this.mPref.contains(key);
    }

    /**
     * A null or empty value removes the key instead of storing it, so putString(k, "") followed by
     * getString(k, "d") returns "d".
     */
    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            this.mEditor.putString(key, value);
        } else {
            this.mEditor.remove(key);
        }
        commit();
    }

    public String getString(String key, String defaultValue) {
        return this.mPref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.mPref.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        this.mEditor.putInt(key, value);
        commit();
    }

    public float getFloat(String key, float defaultValue) {
        return this.mPref.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        this.mEditor.putFloat(key, value);
        commit();
    }

    /**
     * Doubles are kept as their decimal string, e.g. 1.5 is stored as "1.5", and getDouble reads
     * them back with Double.parseDouble. A missing or empty entry yields the default.
     */
    public void putDouble(String key, double v) {
        this.mEditor.putString(key, String.valueOf(v));
        commit();
    }

    public double getDouble(String key, double defaultValue) {
        String stringValue = this.mPref.getString(key, "");
        double value = defaultValue;
        if (!TextUtils.isEmpty(stringValue)) {
            value = Double.parseDouble(stringValue);
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.mPref.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        this.mEditor.putBoolean(key, value);
        commit();
    }

    public long getLong(String key, long defaultValue) {
        return this.mPref.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        this.mEditor.putLong(key, value);
        commit();
    }

    public void remove(String key) {
        this.mEditor.remove(key);
        commit();
    }

    public void clear() {
        this.mEditor.clear();
        commit();
    }
}
