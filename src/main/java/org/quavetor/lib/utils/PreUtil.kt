/*
 * Keeps values in the private SharedPreferences file quavetor_lib, looked up again on every
 * access: strings go straight through get and set, other objects are written as JSON by setValue
 * and parsed back by getValue. Writes use apply, so reads see them at once while the disk write
 * finishes later.
 */
package org.quavetor.lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.quavetor.lib.context.BaseApplication

/**
 * 本地存储：字符串直接保存，其他对象以 Gson 的 JSON 保存
 */
object PreUtil {

    val gson = Gson()

    val preferences: SharedPreferences
        get() = BaseApplication.instance.getSharedPreferences("quavetor_lib", Context.MODE_PRIVATE)

    operator fun get(key: String): String? = preferences.getString(key, null)

    operator fun set(key: String, value: String) = preferences.edit().putString(key, value).apply()

    /**
     * 读取 setValue 保存的对象，没有或解析失败时返回 default
     */
    inline fun <reified T> getValue(key: String, default: T?): T? {
        val json = preferences.getString(key, null) ?: return default
        return try {
            // Inlining keeps T reified, so the anonymous TypeToken carries full generic types such
            // as List<Foo>.
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type) ?: default
        } catch (e: Exception) {
            default
        }
    }

    fun setValue(key: String, value: Any) = preferences.edit().putString(key, gson.toJson(value)).apply()

    fun removeKey(key: String) = preferences.edit().remove(key).apply()
}
