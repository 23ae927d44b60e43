/*
 * Lets a property be backed by one SharedPreferences entry, identified by name. Reads and writes
 * pick the typed getter or putter from the runtime type of a value. The shared preferences
 * instance must be assigned before any read or write.
 */
package app.util2

import android.content.SharedPreferences
import kotlin.reflect.KProperty

@Suppress("UNCHECKED_CAST")
class PreferenceDelegate(val name: String, val defaultValue: Any?) {

    companion object {
        // 关键：在初始化时传入持久化的实例
        lateinit var preferences: SharedPreferences
    }

    /**
     * The getter is chosen by defaultValue's type, not T. For example, a default of 0 uses getInt,
     * and a null or unsupported default throws.
     */
    operator fun <T> getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = preferences
        return when(defaultValue) {
            is Long -> prefs.getLong(name, defaultValue) as T
            is String -> prefs.getString(name, defaultValue) as T
            is Int -> prefs.getInt(name, defaultValue) as T
            is Boolean -> prefs.getBoolean(name, defaultValue) as T
            is Float -> prefs.getFloat(name, defaultValue) as T
            else -> throw IllegalArgumentException("This type can not be saved into Preferences")
        } as T
    }

    /**
     * The putter is chosen by the written value's type; the editor returned by the put is
     * committed with Editor.apply, which writes asynchronously.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        preferences.edit().apply {
            when(value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> throw IllegalArgumentException("This type can not be saved into Preferences")
            }.apply()
        }
    }
}
