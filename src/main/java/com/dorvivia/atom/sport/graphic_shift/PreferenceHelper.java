/*
 * Static wrappers that read or write one value in the app's default SharedPreferences, fetching
 * the preferences from the passed Context on every call. Getters return the given default when the
 * key is absent; reading a key stored as another type throws ClassCastException.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper
{

    public static String getString(Context context, String key, String defaultValue)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate get sees the new value; the other put methods behave the same.
     */
    public static void putString(Context context, String key, String value)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key,defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key,defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key,value).apply();
    }

}
