/*
 * Reads and writes simple values in one private SharedPreferences file named 'config'; every
 * method goes through getPrefs, so all keys share that file.
 */
package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static String prefsName = "config";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to disk synchronously and returns whether the write succeeded; putBoolean
     * does the same.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defValue);
    }

    /**
     * defValue is unboxed, so a null default throws NullPointerException.
     */
    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }


}
