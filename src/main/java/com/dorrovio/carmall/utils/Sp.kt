package com.dorrovio.carmall.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences, through Init.context: Init.init must have run first.
 */
class Sp private constructor() {

    private val sp: SharedPreferences = Init.context.getSharedPreferences("carmall", Context.MODE_PRIVATE)

    companion object {
        fun getInstance(): Sp {
            return Sp()
        }
    }

    /**
     * "" when nothing is stored under key.
     */
    fun getString(key: String): String {
        return sp.getString(key, "")!!
    }

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    /**
     * false when nothing is stored under key.
     */
    fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
