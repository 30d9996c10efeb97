package com.zenbefen.android.lib_architecture.framework

import android.content.Context
import android.content.SharedPreferences
import com.zenbefen.android.lib_base.base.BaseApplication
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the mini-program subscription storage: per user (the token set before each use) a map of
 * subscribe id to state, kept in shared preferences.
 */
object HooStorageManager {

    private var storage: Storage? = null

    @Synchronized
    fun getStorage(): Storage? {
        if (storage == null) {
            storage = Storage(BaseApplication.getInstance().getSharedPreferences("hoo_subscribe", Context.MODE_PRIVATE))
        }
        return storage
    }

    /**
     * Subscription states of the current token's user, read from preferences on first use.
     */
    class Storage(private val prefs: SharedPreferences) {
        private var token = ""
        private val cache = HashMap<String, JSONObject>()

        @Synchronized
        fun setToken(token: String) {
            this.token = token
        }

        private fun states(): JSONObject =
            cache.getOrPut(token) { JSONObject(prefs.getString("subscribe_$token", null) ?: "{}") }

        /** 1 for a subscribed id, otherwise the stored state or 0. */
        @Synchronized
        fun isSubscribed(id: String): Int = states().optInt(id, 0)

        /** JSON array of the ids whose state is 1. */
        val subscribedArray: String
            @Synchronized get() {
                val states = states()
                val array = JSONArray()
                states.keys().forEach { if (states.optInt(it) == 1) array.put(it) }
                return array.toString()
            }

        @Synchronized
        fun setSubscribed(id: String, status: Int) {
            val states = states()
            states.put(id, status)
            prefs.edit().putString("subscribe_$token", states.toString()).apply()
        }

        /** Drops what was read, so every user's states are read from preferences again. */
        @Synchronized
        fun reloadAll() {
            cache.clear()
        }
    }
}
