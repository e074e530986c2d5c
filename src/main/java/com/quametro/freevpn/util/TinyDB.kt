/*
 * Wraps a single private SharedPreferences file named TinyDB, so every instance reads and writes
 * the same store and new instances can be made freely. Missing keys read as an empty string or
 * false. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.quametro.freevpn.util

import android.content.Context

class TinyDB(context: Context) {
    private val preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE)

    fun getString(key: String) = preferences.getString(key, "")!!

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String) = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
