/*
 * Thin wrapper over the app's default SharedPreferences file. Each put method opens an editor,
 * writes one key and commits synchronously, and each getter reads one key, returning the caller's
 * default when the key is missing. The file is looked up afresh through the stored Context on
 * every call, so an instance caches no values and sees writes made elsewhere to the same file.
 */
package io.zaltarix.androidlibrary.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * It is used to handle shared preferences
 */
public class SharedPreferencesHelper {

    /**
     * Context used to find the default preferences; a null constructor argument leaves it null.
     */
    Context mContext;
    public SharedPreferencesHelper(Context pContext) {
        if (pContext != null)
            mContext = pContext;
    }

    /**
     * Put integer value
     */
    public void putInt(String pKey, int pValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(pKey, pValue);
        // commit writes on the calling thread and its success flag is discarded; every put method
        // below does the same.
        editor.commit();
    }

    /**
     * Put boolean value
     */
    public void putBoolean(String pKey, boolean pValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(pKey, pValue);
        editor.commit();
    }

    /**
     * Put string value
     */
    public void putString(String pKey, String pValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(pKey, pValue);
        editor.commit();
    }

    /**
     * Put float value
     */
    public void putFloat(String pKey, float pValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putFloat(pKey, pValue);
        editor.commit();
    }

    /**
     * Put Long value
     */
    public void putLong(String pKey, long pValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putLong(pKey, pValue);
        editor.commit();
    }

    /**
     * Get a long value given a key
     */
    public long getLong(String pKey, long pDefaultValue) {
        // pDefaultValue comes back only when the key is absent; a key stored with another type
        // makes SharedPreferences throw ClassCastException, which only getString catches.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(pKey, pDefaultValue);
    }

    public float getFloat(String pKey, float pDefaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getFloat(pKey, pDefaultValue);
    }

    /**
     * get a string value given a key
     */
    public String getString(String pKey, String pDefaultValue) {
        // Any exception, such as a ClassCastException when the key holds a non-string value, is
        // printed, and the method then returns an empty string rather than pDefaultValue.
        try {
            return PreferenceManager.getDefaultSharedPreferences(mContext).getString(pKey, pDefaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public int getInt(String pKey, int pDefaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(pKey, pDefaultValue);
    }

    /**
     * returns a boolean value given a key
     */
    public boolean getBoolean(String pKey, boolean pDefaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(pKey, pDefaultValue);
    }


    /**
     * clears all preferences.
     */
    public void clearPreferences() {
        // Removes every key in the default file, including keys written by other code that shares
        // it, and commits synchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
    }


}
