/*
 * Reads and writes single values in one private preferences file, choosing the typed getter or
 * setter from the runtime type of the default or the value. It also supplies the key names used
 * with them.
 */
package com.obvovo.utils

import android.content.Context

/**
 * 偏好设置: one SharedPreferences file. A value is read with the type of its default (Boolean,
 * Int or String); a null context reads the default and writes nothing.
 */
object PreferenceHelper {
    private const val FILE_NAME = "obvovo_preferences"

    @JvmStatic
    operator fun get(context: Context?, key: String, default: Any): Any {
        if (context == null) {
            return default
        }
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // Example: a Long default of 5L is read as the string "5". If a different type is stored
        // under the key, getBoolean and getInt throw ClassCastException.
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }

    fun put(context: Context?, key: String, value: Any) {
        if (context == null) {
            return
        }
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        // Types other than Boolean and Int, Long and Float included, are stored by their
        // toString(), which matches how get reads them back.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but get sees the new value at once.
        editor.apply()
    }

    /** 渠道 */
    @JvmStatic
    fun getChannelKey() = "channel"

    /** 上次提示更新的日期 (yyyy-MM-dd) */
    fun getUpdateDayKey() = "update_day"

    fun tokenKey() = "token"

    fun userJsonKey() = "user_json"

    fun headerImgKey() = "header_img"

    fun uidKey() = "uid"

    fun nameKey() = "name"

    fun cTokenKey() = "ctoken"

    /** 首页需要刷新 */
    fun keyRefresh() = "need_refresh"

    fun keyDeviceId() = "did"

    fun getSexKey() = "sex"

    fun getAgeKey() = "age"

    fun getCharacterKey() = "character"

    fun getCultureKey() = "culture"

    fun getGuideFinishedKey() = "guide_finished"
}
