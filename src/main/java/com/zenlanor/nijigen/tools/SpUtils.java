/*
 * Wraps one private SharedPreferences file. get picks the typed getter from the class of the
 * default, put and putAll pick the typed setter from the class of the value, and clear empties the
 * file. Writes go through apply, so they reach memory at once and disk later.
 */
package com.zenlanor.nijigen.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Every value of the app lives in this one preferences file; the stored type follows the value
 * (String, Integer, Long, Float or Boolean) and get returns the type of its default.
 */
public final class SpUtils {

    private static final String FILE_NAME = "nijigen_prefs";

    private SpUtils() {}

    private static SharedPreferences prefs(Context context) {
        // The file is taken from the application context, so any context passed in reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key must have been stored with the same type as the default: reading an int with a Long
     * default throws ClassCastException. get(ctx, "n", 0) returns an Integer, and a null default
     * reads a String.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default type is read as a String through toString, so a Double default of 1.5
        // asks for "1.5". This matches how write stores such values.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        write(editor, key, value);
        editor.apply();
    }

    /**
     * All entries go into one editor and are committed by a single apply, so they are stored
     * together.
     */
    public static void putAll(Context context, Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            write(editor, e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        // A null value removes the key, so put(key, null) deletes it. Types not listed, such as
        // the Double 1.5, are stored as the string "1.5".
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
    }
}
