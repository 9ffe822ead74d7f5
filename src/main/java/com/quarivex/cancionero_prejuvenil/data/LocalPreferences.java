/*
 * Wraps one private SharedPreferences file for typed reads and writes by key, such as the lyric
 * font size and whether chords are shown. Each setter queues its write with apply and returns the
 * value it was given, so a caller can store a value and use it in one expression.
 */
package com.quarivex.cancionero_prejuvenil.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LocalPreferences {

    public static final String PREFS_NAME = "MyPrefsFile";
    private final SharedPreferences settings;
    public static final String LYRIC_FONT_SIZE = "lyricFontSize";
    public static final String SHOW_CHORDS = "showChords";
    private final Context context;

    public LocalPreferences(Context context) {
        this.context = context;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return settings.getBoolean(key, def);
    }

    /**
     * Returns the class of the stored value, for example Boolean after setBoolean or Float after
     * setFloat, or null when the key has never been set or was removed.
     */
    public Class<?> getType(String key) {
        Map<String, ?> map = settings.getAll();
        if (map.containsKey(key)) {
            return map.get(key).getClass();
        } else {
            return null;
        }
    }

    public boolean setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return value;
    }

    public float getFloat(String key, float def) {
        return settings.getFloat(key, def);
    }

    public float setFloat(String key, float value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
        return value;
    }

    public void remove(String key) {
        settings.edit().remove(key).apply();
    }

    public int setInt(String key, int value) {
        settings.edit().putInt(key, value).apply();
        return value;
    }

    public int getInt(String key, int def) {
        return settings.getInt(key, def);
    }
}
