/*
 * A singleton over the default MMKV instance that stores strings, booleans and Gson-serialized
 * objects under AppCacheKeys.
 */
package com.tordabex.util

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.lang.reflect.Type
import timber.log.Timber

/**
 * Key-Value persistent storage
 */
object AppCache {
    private val DB = MMKV.defaultMMKV()

    fun put(key: AppCacheKeys, data: String) {
        DB.encode(key.key, data)
    }

    /**
     * A null value writes nothing, so any earlier value for the key stays.
     */
    fun put(key: AppCacheKeys, data: Any?) {
        data?.let {
            DB.encode(key.key, Gson().toJson(it))

        }
    }

    fun put(key: AppCacheKeys, data: Boolean) {
        DB.encode(key.key, data)
    }

    fun remove(key: AppCacheKeys) {
        DB.removeValueForKey(key.key)
    }

    /**
     * Returns null when the key has never been written or has been removed.
     */
    fun get(key: AppCacheKeys): String? {
        return DB.decodeString(key.key)
    }

    /**
     * Returns false for a missing key, since MMKV's default for booleans is false.
     */
    fun getBool(key: AppCacheKeys): Boolean {
        return DB.decodeBool(key.key)
    }

    /**
     * When nothing is stored, Gson is given null and returns null, even though T may be declared
     * non-null.
     */
    fun <T> getType(key: AppCacheKeys, typeToken: Type): T {
        return Gson().fromJson<T>(DB.decodeString(key.key), typeToken)
    }

    /**
     * Clean all value, where cleanOnStart == true
     */
    fun clean() {
        Timber.i("Cleaning App Cache...")
        // Only keys flagged with cleanOnStart are removed; the others survive.
        AppCacheKeys.values().forEach {
            if (it.cleanOnStart) DB.removeValueForKey(it.key)
        }
        Timber.i("App Cache cleaned")
    }
}
