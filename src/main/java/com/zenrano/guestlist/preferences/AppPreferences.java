package com.zenrano.guestlist.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrano.guestlist.util.CipherUtils;

public class AppPreferences {

    private final String prefName = "iss_pref";

    private SharedPreferences.Editor editor;

    private SharedPreferences preferences;

    /**
     * Constructor
     *
     * @param context Context of app
     */
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(prefName, android.content.Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Add values in SharedPrefrence
     *
     * @param key   : Name for field can be used for accessing value
     * @param value : Which value we want to store
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public int getNumber(String key) {
        return getInt(key);
    }

    /**
     * Numbers are stored as int (putInt); this gives the stored int as long.
     */
    public long getLong(String key) {
        return getInt(key);
    }

    /**
     * Add values in SharedPrefrence
     *
     * @param key   : Name for field can be used for accessing value
     * @param value : Which value we want to store
     */
    public void putString(String key, String value) {
        if (key.equals("username"))
            editor.putString(key, CipherUtils.encrypt(value));
        else
            editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get stored value of string type from SharedPrefrence
     *
     * @param key : Name from which we want data
     * @return : Value stored acc to field
     */
    public String getString(String key) {
        String value;
        if (key.equals("username"))
            value = CipherUtils.decrypt(preferences.getString(key, ""));
        else
            value = preferences.getString(key, "");
        return value;
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /**
     * Get stored value of any type as text
     *
     * @param key : Name from which we want data
     * @return : Value stored acc to field, "" when there is none
     */
    public String get(String key) {
        Object value = preferences.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getStringOrDefault(String key, String def) {
        return preferences.getString(key, def);
    }


    /**
     * Add value of Boolean type in SharedPrefrence
     *
     * @param key   : Name for field can be used for accessing value
     * @param value : Which value we want to store
     */
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void put(String key, Boolean value) {
        putBoolean(key, value);
    }

    /**
     * Get stored value of Boolean type from SharedPrefrence
     *
     * @param key : Name from which we want data
     * @return : Value stored acc to field
     */
    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * @return : Value stored for last_key in prefrence, or the default value
     */
    public String getLastKey() {
        return preferences.getString("last_key", "3KtN");
    }

    /**
     * Checks whther provided key exists in preference or not
     *
     * @param key
     * @return true if key exists otherwise false
     */
    public Boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Remove the key from preference
     *
     * @param key
     */
    public void remove(String key) {
        if (contains(key)) {
            preferences.edit().remove(key).commit();
        }
    }

    /**
     * Clear the stored SharedPrefrences
     */
    public void clear() {
        editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
