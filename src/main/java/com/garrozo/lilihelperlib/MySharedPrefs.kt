/*
 * Wraps Android shared preferences with typed getters and setters for String, Boolean and Int
 * keys, plus name and age properties. Every read and write goes through prefs, which points at the
 * default preferences. Each setter writes with apply, so the new value is visible in memory at
 * once and reaches disk later.
 */
package com.garrozo.lilihelperlib

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class MySharedPrefs(context: Context) {
    private val fileName = "garrozo_prefs"
    private val customPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    private val defPrefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Every accessor uses prefs, so pointing it at customPrefs would move all keys to the
     * garrozo_prefs file.
     */
    private val prefs = defPrefs   // default shared prefs

    // Properties
    var name
        get() = prefs.getString("name", "")
        set(value) { prefs.edit().putString("name", value).apply() }

    /**
     * -1 is returned while age has never been stored.
     */
    var age
        get() = prefs.getInt("age", -1)
        set(value) { prefs.edit().putInt("age", value).apply() }

    // GetPrefs
    public fun getPref(key: String, value: String): String? {
        // The second argument is the default returned when the key is absent; a value stored under
        // the key with another type makes SharedPreferences throw ClassCastException.
        return prefs.getString(key, value)
    }

    public fun getPref(key: String, value: Boolean): Boolean {
        return prefs.getBoolean(key, value)
    }

    public fun getPref(key: String, value: Int): Int {
        return prefs.getInt(key, value)
    }

    // SetPrefs
    public fun setPref(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    public fun setPref(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    public fun setPref(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
}
