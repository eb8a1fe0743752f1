package com.pelronix.reilcrm.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's SharedPreferences, called statically everywhere. AppController.onCreate gives it the
 * application context through init. The retain store is a second file that keeps the saved list
 * filters (key = MobileViewListID); logout clears it separately from the main file.
 */
object TKPrefs {

    private const val PREFS_NAME = "TKPrefs"
    private const val RETAIN_PREFS_NAME = "RETAIN_PREFS"

    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    private val prefs: SharedPreferences
        get() = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val retainPrefs: SharedPreferences
        get() = mContext.getSharedPreferences(RETAIN_PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Objects are stored as Gson JSON; null when nothing is stored under the key.
     */
    fun putObject(key: String, value: Any?) {
        prefs.edit().putString(key, Gson().toJson(value)).apply()
    }

    fun <T> getObject(key: String, cls: Class<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return Gson().fromJson(json, cls)
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Returns the editor with every key removed; the caller applies it.
     */
    fun clear(): SharedPreferences.Editor = prefs.edit().clear()

    fun getStringRetain(key: String, defValue: String): String? = retainPrefs.getString(key, defValue)

    fun putStringRetain(key: String, value: String?) {
        retainPrefs.edit().putString(key, value).apply()
    }

    fun clearRetain() {
        retainPrefs.edit().clear().apply()
    }
}
